package com.brinemex.documents.pdf;

/**
 * Portfolio settings of the PDF encoder: whether a saved PDF is a portfolio and its layout.
 */
public class PDFPortfolioSettings {

	private PortfolioCreationMode portfolioCreationMode = PortfolioCreationMode.WHEN_INPUT_IS_PORTFOLIO;
	private PortfolioLayoutMode layoutMode = PortfolioLayoutMode.DETAILS;

	public PortfolioCreationMode getPortfolioCreationMode() {
		return portfolioCreationMode;
	}

	public PortfolioLayoutMode getLayoutMode() {
		return layoutMode;
	}
}
