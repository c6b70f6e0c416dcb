package com.brinemex.documents.pdf;

/**
 * When a saved PDF gets a portfolio (the catalog's Collection dictionary).
 */
public enum PortfolioCreationMode {
	OFF,
	ALWAYS,
	ONLY_WHEN_ATTACHMENTS_EXIST,
	WHEN_INPUT_IS_PORTFOLIO
}
