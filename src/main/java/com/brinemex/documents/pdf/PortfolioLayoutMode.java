package com.brinemex.documents.pdf;

/**
 * How a PDF viewer shows the files of a portfolio.
 */
public enum PortfolioLayoutMode {
	DETAILS,
	TILE,
	HIDDEN
}
