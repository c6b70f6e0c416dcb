package com.brinemex.documents.word.dom;

// Letter case of a character; splitText breaks a token where it changes.
enum CharCase {
	UPPER,
	LOWER
}
