/*
 * Turns PDF keyword strings into fixed int codes so that callers can branch on an int instead of
 * comparing strings. A static initializer builds one shared HashMap when the class is first
 * initialized, filling it through populateKeywordCodes and putKeywordCode. codeOf is the only way
 * to read the map, and it returns -1 for any string that has no entry. The int constants are the
 * codes. The Usable_ strings serve as ready-made values for callers, and several of them are also
 * map keys, so editing one changes which keyword codeOf recognizes.
 */
package com.brinemex.documents.pdf;

import java.util.HashMap;

/**
 * Every member is static and the constructor is private, so the class is never instantiated.
 * Package-private access keeps codeOf and the map within this package.
 */
final class PdfKeyTable {
	/* This is the hashtable which maps the pdf keywords (in String format)
	   to the corresponding codes. Used in the parser to compare keywords
	   in the pdf files */
	
	private static HashMap keywordCodes;
	
	/* Below are the constants defining the codes used for the purpose */
		
	public static final int PDF_MEDIABOX = 1;
	/**
	 * Callers compare codes as plain ints after codeOf, so each constant here holds a value no
	 * other constant in the class uses. A new code needs a free value, for example one from the
	 * unused runs 119–120, 131–133, 159 or 171–179, or anything above 190.
	 */
	public static final int PDF_CROPBOX = 2;
	public static final int PDF_RESOURCES = 3;
	public static final int PDF_ROTATE = 4;
	public static final int PDF_ANNOTS = 5;
	public static final int PDF_TEXTANNOT = 6;
	public static final int PDF_LINEANNOT = 7;
	public static final int PDF_SQUAREANNOT = 8;
	public static final int PDF_CIRCLEANNOT = 9;
	public static final int PDF_POLYGONANNOT = 10;
	public static final int PDF_POLYLINEANNOT = 11;
	public static final int PDF_HIGHLIGHT = 12;
	public static final int PDF_SQUIGGLY = 13;
	public static final int PDF_STRIKEOUT = 14;
	public static final int PDF_UNDERLINE = 15;
	public static final int PDF_INK = 16;
	public static final int PDF_FREETEXTANNOT = 17;
	public static final int PDF_LINKANNOT = 18;
	public static final int PDF_CARETANNOT = 19;
	public static final int PDF_STAMPANNOT = 20;
	public static final int PDF_FILEATTACHMENTANNOT = 21;
	public static final int PDF_WATERMARKANNOT = 22;
	public static final int PDF_WIDGET = 23;
	public static final int PDF_FIRST_PAGE = 24;
	public static final int PDF_LAST_PAGE = 25;
	public static final int PDF_NEXT_PAGE = 26;
	public static final int PDF_PREV_PAGE = 27;
	public static final int PDF_NAMED_ACT_OPEN = 28;
	public static final int PDF_NAMED_ACT_PRINT = 29;
	public static final int PDF_NAMED_ACT_FIND = 30;
	public static final int PDF_NAMED_ACT_SEARCH = 31;
	public static final int PDF_XYZ = 32;
	public static final int PDF_FIT = 33;
	public static final int PDF_FITB = 34;
	public static final int PDF_FITH = 35;
	public static final int PDF_FITV = 36;
	public static final int PDF_FITR = 37;
	public static final int PDF_FITBH = 38;
	public static final int PDF_FITBV = 39;
	public static final int PDF_LAUNCH_ACTION = 40;
	public static final int PDF_URI_ACTION = 41;
	public static final int PDF_NAMED = 42;
	public static final int PDF_JAVASCRIPT_ACTION = 43;
	public static final int PDF_GOTO_ACTION = 44;
	public static final int PDF_REMOTEGOTO_ACTION = 45;
	public static final int PDF_VERSION = 46;
	public static final int PDF_PAGEMODE = 47;
	public static final int PDF_PAGELAYOUT = 48;
	public static final int PDF_ACROFORM = 49;
	public static final int VERSION_1_1 = 50;
	public static final int VERSION_1_2 = 51;
	public static final int VERSION_1_3 = 52;
	public static final int VERSION_1_4 = 53;
	public static final int VERSION_1_5 = 54;
	public static final int VERSION_1_6 = 55;
	/**
	 * VERSION_1_7 is 168, outside the 50–55 run of the other version codes. A range test such as
	 * VERSION_1_1 to VERSION_1_6 would therefore not include it. 56 is already PDF_USEOUTLINES.
	 */
	public static final int VERSION_1_7 = 168;
	public static final int PDF_USEOUTLINES = 56;
	public static final int PDF_USETHUMBS = 57;
	public static final int PDF_FULLSCREEN = 58;
	public static final int PDF_USEOC = 59;
	public static final int PDF_USEATTACHMENTS = 60;
	public static final int PDF_SINGLEPAGE = 61;
	public static final int PDF_TWOPAGE_RIGHT = 62;
	public static final int PDF_TWOCOLUMN_LEFT = 63;
	public static final int PDF_TWOCOLUMN_RIGHT = 64;
	public static final int PDF_TWOPAGE_LEFT = 65;	
	public static final int PDF_HIDE_TOOLBAR = 66;
	public static final int PDF_HIDE_MENUBAR = 67;
	public static final int PDF_HIDE_WINDOWUI = 68;	
	public static final int PDF_FIT_WINDOW = 69;	
	public static final int PDF_CENTER_WINDOW = 70;	
	public static final int PDF_DISPLAY_DOCTITLE = 71;	
	public static final int PDF_USENONE = 72;
	public static final int PDF_L2R = 73;
	public static final int PDF_R2L = 74;
	/**
	 * PDF_Sy is registered under the literal "Sy" rather than through Usable_PDF_Sy. The two hold
	 * the same text, so they have to be changed together.
	 */
	public static final int PDF_Sy = 75;
	public static final int PDF_CA = 76;
	public static final int PDF_NAME = 77;
	public static final int PDF_Graph = 78;
	public static final int PDF_PushPin = 79;
	public static final int PDF_Tag = 80;
	public static final int PDF_H = 81;
	public static final int PDF_AS = 82;
	public static final int PDF_MK = 83;
	/**
	 * PDF_H_ENTRY_VAL_N, PDF_H_ENTRY_VAL_O and PDF_H_ENTRY_VAL_P are keyed by the one-letter
	 * strings Usable_N, Usable_O and Usable_P, and PDF_I by Usable_I. Any lookup of those letters
	 * returns these codes, whatever dictionary the letter came from.
	 */
	public static final int PDF_H_ENTRY_VAL_N = 84;
	public static final int PDF_I = 85;
	public static final int PDF_H_ENTRY_VAL_O = 86;
	public static final int PDF_H_ENTRY_VAL_P = 87;
	public static final int PDF_R = 88;	
	public static final int PDF_BC = 89;	
	public static final int PDF_BG = 90;	
	public static final int PDF_AC = 91;	
	public static final int PDF_RC = 92;	
	public static final int PDF_TP = 93;	
	public static final int PDF_IF = 94;	
	public static final int PDF_SW = 95;	
	public static final int PDF_S = 96;	
	public static final int PDF_A = 97;	
	public static final int PDF_FB = 98;	
	public static final int PDF_OPT = 99;	
	/**
	 * PDF_COLOR is put under "C", but a later put gives the same key PDF_C. As a result codeOf
	 * never returns 141.
	 */
	public static final int PDF_TI = 100;	
	public static final int PDF_V = 101;	
	public static final int PDF_T = 102;	
	public static final int PDF_TM = 103;	
	public static final int PDF_TU = 104;	
	/**
	 * PDF_FIELD_FLAG is keyed by "Ff", not by a string that matches its name, so search the map
	 * entries by key text rather than by constant name.
	 */
	public static final int PDF_FIELD_FLAG = 105;	
	public static final int PDF_MAXLEN = 106;	
	public static final int PDF_Q = 107;	
	public static final int PDF_DA = 108;	
	public static final int PDF_AP = 109;	
	public static final int PDF_DV = 110;	
	public static final int PDF_IT = 111;	
	public static final int PDF_CL = 112;	
	public static final int PDF_INKLIST = 113;	
	public static final int PDF_LLE = 114;
	public static final int PDF_LL = 115;
	public static final int PDF_L = 116;
	public static final int PDF_IC = 117;
	public static final int PDF_LE = 118;

	public static final int PDF_Diamond = 121;
	public static final int PDF_OpenArrow = 122;
	public static final int PDF_ClosedArrow = 123;
	/**
	 * PDF_None is reached through "None", which is a separate key from "UseNone" (PDF_USENONE).
	 * Lookup matches whole strings only, so the two never collide.
	 */
	public static final int PDF_None = 124;
	public static final int PDF_Butt = 125;
	public static final int PDF_ROpenArrow = 126;
	public static final int PDF_RClosedArrow = 127;
	public static final int PDF_Slash = 128;
	public static final int PDF_QUADPOINTS = 129;
	public static final int PDF_SUBTYPE = 130;
	
	public static final int PDF_BE = 134;
	public static final int PDF_VERTICES = 135;
	public static final int PDF_CONTENTS = 136;
	public static final int PDF_ANNOT_SUBJECT = 137;
	public static final int PDF_ANNOT_NAME = 138;
	public static final int PDF_F = 139;
	public static final int PDF_RECT = 140;
	public static final int PDF_COLOR = 141;
	public static final int PDF_POPUP = 142;
	public static final int PDF_BS = 143;
	public static final int PDF_W = 144;
	public static final int PDF_D = 145;
	/**
	 * The stamp codes 146 to 158 are keyed by the "SB"-prefixed Usable_ strings. Usable_DRAFT has
	 * no matching code and is never put in the map, so codeOf("SBDraft") returns -1.
	 */
	public static final int PDF_STAMP_APPROVED = 146;
	public static final int PDF_STAMP_ASIS = 147;
	public static final int PDF_STAMP_CONFIDENTIAL = 148;
	public static final int PDF_STAMP_DEPARTMENTAL = 149;
	public static final int PDF_STAMP_EXPERIMENTAL = 150;
	public static final int PDF_STAMP_EXPIRED = 151;
	public static final int PDF_STAMP_FINAL = 152;
	public static final int PDF_STAMP_FOR_COMMENT = 153;
	public static final int PDF_STAMP_FOR_PUBLIC_RELEASE = 154;
	public static final int PDF_STAMP_NOT_APPROVED = 155;
	public static final int PDF_STAMP_NOT_FOR_PUBLIC_RELEASE = 156;
	public static final int PDF_STAMP_SOLD = 157;
	public static final int PDF_STAMP_TOP_SECRET = 158;
	
	/**
	 * Codes 160 to 166 are keyed by Usable_ strings spelled the same as the constant suffix. For
	 * example, codeOf(Usable_Note) returns 162.
	 */
	public static final int PDF_Comment = 160;
	public static final int PDF_Key = 161;
	public static final int PDF_Note = 162;
	public static final int PDF_Help = 163;
	public static final int PDF_NewParagraph = 164;
	public static final int PDF_Paragraph = 165;
	public static final int PDF_Insert = 166;
	public static final int PDF_FIXEDPRINT = 167;

	/**
	 * PDF_FS and PDF_AA take 169 and 170, directly after VERSION_1_7's 168. That run is then free
	 * up to the action codes that start at 180.
	 */
	public static final int PDF_FS = 169;
	public static final int PDF_AA = 170;
	
	/* The general Action dictionary */
	
	public static final int	PDF_U = 180;
	/**
	 * Action dictionary codes run 180 to 185. Their keys ("U", "SubmitForm", "Flags", "Fields",
	 * "ResetForm", "E") are added near the end of populateKeywordCodes.
	 */
	public static final int	PDF_SUBMIT_FORM = 181;
	public static final int	PDF_FLAGS = 182;
	public static final int	PDF_FIELDS = 183;
	public static final int	PDF_RESET_FORM = 184;
	public static final int	PDF_E = 185;

    /**
     * Codes 186 to 190 are the last run. PDF_C (188) ends up as the value stored for the key "C",
     * which replaces PDF_COLOR.
     */
    public static final int PDF_X = 186;
	public static final int PDF_K = 187;
	public static final int PDF_C = 188;
	public static final int PDF_Fo = 189;
	public static final int PDF_Bl = 190;

	/* Usable constants for use in PDF constructor methods */

	public static final String Usable_VERSION_1_1 = "1.1";
	/**
	 * populateKeywordCodes uses these strings as map keys. Changing the spelling of one changes
	 * the text codeOf accepts for its code, as well as the value handed to callers.
	 */
	public static final String Usable_VERSION_1_2 = "1.2";
	public static final String Usable_VERSION_1_3 = "1.3";
	public static final String Usable_VERSION_1_4 = "1.4";
	public static final String Usable_VERSION_1_5 = "1.5";
	public static final String Usable_VERSION_1_6 = "1.6";
	public static final String Usable_VERSION_1_7 = "1.7";
	/**
	 * Usable_DRAFT is declared here but never used as a key, unlike the other "SB" strings.
	 */
	public static final String Usable_DRAFT = "SBDraft";
	public static final String Usable_APPROVED = "SBApproved";
	public static final String Usable_ASIS = "SBAsIs";
	public static final String Usable_CONFIDENTIAL = "SBConfidential";
	public static final String Usable_DEPARTMENTAL = "SBDepartmental";
	public static final String Usable_EXPERIMENTAL = "SBExperimental";
	public static final String Usable_EXPIRED = "SBExpired";
	public static final String Usable_FINAL = "SBFinal";
	public static final String Usable_FOR_COMMENT = "SBForComment";
	public static final String Usable_FOR_PUBLIC_RELEASE = "SBForPublicRelease";
	public static final String Usable_NOT_APPROVED = "SBNotApproved";
	public static final String Usable_NOT_FOR_PUBLIC_RELEASE = "SBNotForPublicRelease";
	public static final String Usable_SOLD = "SBSold";
	public static final String Usable_TOP_SECRET = "SBTopSecret";
	public static final String Usable_Comment = "Comment";
	public static final String Usable_Key = "Key";
	public static final String Usable_Note = "Note";
	public static final String Usable_Help = "Help";
	public static final String Usable_NewParagraph = "NewParagraph";
	public static final String Usable_Paragraph = "Paragraph";
	public static final String Usable_Insert = "Insert";
	public static final String Usable_None = "None";
	/**
	 * The one-letter Usable_ strings double as keys "O", "N", "I" and "P", so codeOf("N") returns
	 * 84 (PDF_H_ENTRY_VAL_N).
	 */
	public static final String Usable_O = "O";
	public static final String Usable_N = "N";
	public static final String Usable_I = "I";
	public static final String Usable_P = "P";
	/**
	 * Usable_PDF_Sy is not a key itself. The literal "Sy" with the same text is used in
	 * populateKeywordCodes instead.
	 */
	public static final String Usable_PDF_Sy = "Sy";
	public static final String Usable_PDF_Graph = "Graph";
	public static final String Usable_PDF_PushPin = "PushPin";
	public static final String Usable_PDF_Tag = "Tag";
	/**
	 * Usable_SW, Usable_FB and Usable_TI are keys for PDF_SW, PDF_FB and PDF_TI. Usable_LLE and
	 * Usable_LL match the literal keys "LLE" and "LL" used further down.
	 */
	public static final String Usable_SW = "SW";
	public static final String Usable_FB = "FB";
	public static final String Usable_TI = "TI";
	public static final String Usable_Diamond = "Diamond";
	public static final String Usable_OpenArrow = "OpenArrow";
	public static final String Usable_ClosedArrow = "ClosedArrow";
	public static final String Usable_ROpenArrow = "ROpenArrow";
	public static final String Usable_RClosedArrow = "RClosedArrow";
	public static final String Usable_LLE = "LLE";
	public static final String Usable_LL = "LL";
	public static final String Usable_Butt = "Butt";
	public static final String Usable_Slash = "Slash";

	/* Static block which populates the hashtable */
	
	static {
		// Runs once, when the class is first initialized and before any static method can be
		// called, so codeOf never finds keywordCodes unset.
		populateKeywordCodes();
	}

	
	/**
	 * Creates the map first, because every putKeywordCode call writes into keywordCodes.
	 * HashMap.put replaces an existing value for an equal key, so when a key appears twice the
	 * later line in this method wins.
	 */
	private static void populateKeywordCodes() {
		keywordCodes = new HashMap();
		/* Page object keywords */
		putKeywordCode("MediaBox", new Integer(PDF_MEDIABOX));
		// Keys are matched exactly and are case-sensitive, so "MediaBox" gives 1 while "mediabox"
		// or "MediaBox " gives -1.
		putKeywordCode("CropBox", new Integer(PDF_CROPBOX));
		putKeywordCode("Resources", new Integer(PDF_RESOURCES));
		putKeywordCode("Rotate", new Integer(PDF_ROTATE));
		putKeywordCode("Annots", new Integer(PDF_ANNOTS));
		/* Annotation codes */
		putKeywordCode("Text", new Integer(PDF_TEXTANNOT));
		// The annotation subtype names map to codes 6 to 23 in the same order as the constants.
		putKeywordCode("Line", new Integer(PDF_LINEANNOT));
		putKeywordCode("Square", new Integer(PDF_SQUAREANNOT));
		putKeywordCode("Circle", new Integer(PDF_CIRCLEANNOT));
		putKeywordCode("Polygon", new Integer(PDF_POLYGONANNOT));
		putKeywordCode("PolyLine", new Integer(PDF_POLYLINEANNOT));
		putKeywordCode("Highlight", new Integer(PDF_HIGHLIGHT));
		putKeywordCode("Squiggly", new Integer(PDF_SQUIGGLY));
		putKeywordCode("StrikeOut", new Integer(PDF_STRIKEOUT));
		putKeywordCode("Underline", new Integer(PDF_UNDERLINE));
		putKeywordCode("Ink", new Integer(PDF_INK));
		putKeywordCode("FreeText", new Integer(PDF_FREETEXTANNOT));
		putKeywordCode("Link", new Integer(PDF_LINKANNOT));
		putKeywordCode("Caret", new Integer(PDF_CARETANNOT));
		putKeywordCode("Stamp", new Integer(PDF_STAMPANNOT));
		putKeywordCode("FileAttachment", new Integer(PDF_FILEATTACHMENTANNOT));
		putKeywordCode("Watermark", new Integer(PDF_WATERMARKANNOT));
		putKeywordCode("Widget", new Integer(PDF_WIDGET));
		/* Action names and flags */
		putKeywordCode("FirstPage", new Integer(PDF_FIRST_PAGE));
		// "AcroSrch:Query" is a single key, colon included. A caller has to pass the full string
		// to get PDF_NAMED_ACT_SEARCH (31).
		putKeywordCode("LastPage", new Integer(PDF_LAST_PAGE));
		putKeywordCode("NextPage", new Integer(PDF_NEXT_PAGE));
		putKeywordCode("PrevPage", new Integer(PDF_PREV_PAGE));
		putKeywordCode("Open", new Integer(PDF_NAMED_ACT_OPEN));
		putKeywordCode("Print", new Integer(PDF_NAMED_ACT_PRINT));
		putKeywordCode("Find", new Integer(PDF_NAMED_ACT_FIND));
		putKeywordCode("AcroSrch:Query", new Integer(PDF_NAMED_ACT_SEARCH));	
		/* Destination names */
		putKeywordCode("XYZ", new Integer(PDF_XYZ));
		// The destination names map to 32 to 39. "Fit" and "FitB" are separate exact keys, so a
		// prefix never matches.
		putKeywordCode("Fit", new Integer(PDF_FIT));
		putKeywordCode("FitB", new Integer(PDF_FITB));
		putKeywordCode("FitH", new Integer(PDF_FITH));
		putKeywordCode("FitV", new Integer(PDF_FITV));
		putKeywordCode("FitR", new Integer(PDF_FITR));
		putKeywordCode("FitBH", new Integer(PDF_FITBH));
		putKeywordCode("FitBV", new Integer(PDF_FITBV));
		/* Action names */
		putKeywordCode("Launch", new Integer(PDF_LAUNCH_ACTION));
		putKeywordCode("URI", new Integer(PDF_URI_ACTION));
		putKeywordCode("Named", new Integer(PDF_NAMED));
		putKeywordCode("JavaScript", new Integer(PDF_JAVASCRIPT_ACTION));
		putKeywordCode("GoTo", new Integer(PDF_GOTO_ACTION));
		putKeywordCode("GoToR", new Integer(PDF_REMOTEGOTO_ACTION));
		/* Document Catalog level keywords */
		putKeywordCode("Version", new Integer(PDF_VERSION));
		putKeywordCode("PageMode", new Integer(PDF_PAGEMODE));
		putKeywordCode("PageLayout", new Integer(PDF_PAGELAYOUT));
		putKeywordCode("AcroForm", new Integer(PDF_ACROFORM));
		/* Version names */
		putKeywordCode(Usable_VERSION_1_1, new Integer(VERSION_1_1));
		// Version keys are the exact strings "1.1" to "1.7". For example, codeOf("1.4") returns
		// 53, while codeOf("1.40") or codeOf("1.4.0") returns -1.
		putKeywordCode(Usable_VERSION_1_2, new Integer(VERSION_1_2));
		putKeywordCode(Usable_VERSION_1_3, new Integer(VERSION_1_3));
		putKeywordCode(Usable_VERSION_1_4, new Integer(VERSION_1_4));
		putKeywordCode(Usable_VERSION_1_5, new Integer(VERSION_1_5));
		putKeywordCode(Usable_VERSION_1_6, new Integer(VERSION_1_6));	
		putKeywordCode(Usable_VERSION_1_7, new Integer(VERSION_1_7));	

		/* PageMode/PageLayout names */

		putKeywordCode("UseOutlines", new Integer(PDF_USEOUTLINES));
		// Keys up to "TwoPageLeft" keep mixed case. The six that follow are stored upper-cased, so
		// the two groups need different handling by callers.
		putKeywordCode("UseThumbs", new Integer(PDF_USETHUMBS));
		putKeywordCode("FullScreen", new Integer(PDF_FULLSCREEN));
		putKeywordCode("UseOC", new Integer(PDF_USEOC));
		putKeywordCode("UseAttachments", new Integer(PDF_USEATTACHMENTS));
		putKeywordCode("SinglePage", new Integer(PDF_SINGLEPAGE));
		putKeywordCode("TwoPageRight", new Integer(PDF_TWOPAGE_RIGHT));
		putKeywordCode("TwoColumnLeft", new Integer(PDF_TWOCOLUMN_LEFT));
		putKeywordCode("TwoColumnRight", new Integer(PDF_TWOCOLUMN_RIGHT));
		putKeywordCode("TwoPageLeft", new Integer(PDF_TWOPAGE_LEFT));
		// The key is stored as "HIDETOOLBAR". Because lookup is case-sensitive,
		// codeOf("HideToolbar") returns -1 and only codeOf("HIDETOOLBAR") returns 66; callers have
		// to upper-case these six names before looking them up.
		putKeywordCode("HideToolbar".toUpperCase(), new Integer(PDF_HIDE_TOOLBAR));
		putKeywordCode("HideMenubar".toUpperCase(), new Integer(PDF_HIDE_MENUBAR));
		putKeywordCode("HideWindowUI".toUpperCase(), new Integer(PDF_HIDE_WINDOWUI));
		putKeywordCode("FitWindow".toUpperCase(), new Integer(PDF_FIT_WINDOW));
		putKeywordCode("CenterWindow".toUpperCase(), new Integer(PDF_CENTER_WINDOW));
		putKeywordCode("DisplayDocTitle".toUpperCase(), new Integer(PDF_DISPLAY_DOCTITLE));
		// "UseNone", "L2R" and "R2L" are stored in their original case, unlike the six upper-cased
		// keys just above.
		putKeywordCode("UseNone", new Integer(PDF_USENONE));
		putKeywordCode("L2R", new Integer(PDF_L2R));
		putKeywordCode("R2L", new Integer(PDF_R2L));
		
		// Keys such as "CA", "Name", "H" and "AS" are short and generic, so any dictionary key
		// with the same text gets the same code.
		putKeywordCode("Sy", new Integer(PDF_Sy));
		putKeywordCode("CA", new Integer(PDF_CA));
		putKeywordCode("Name", new Integer(PDF_NAME));
		putKeywordCode(Usable_PDF_Graph, new Integer(PDF_Graph));
		putKeywordCode(Usable_PDF_PushPin, new Integer(PDF_PushPin));
		putKeywordCode(Usable_PDF_Tag, new Integer(PDF_Tag));
		putKeywordCode("H", new Integer(PDF_H));
		putKeywordCode("AS", new Integer(PDF_AS));
		putKeywordCode("MK", new Integer(PDF_MK));
		// Usable_N is "N" and maps to 84, Usable_I maps to 85, Usable_O to 86 and Usable_P to 87.
		putKeywordCode(Usable_N, new Integer(PDF_H_ENTRY_VAL_N));
		putKeywordCode(Usable_I, new Integer(PDF_I));
		putKeywordCode(Usable_O, new Integer(PDF_H_ENTRY_VAL_O));
		putKeywordCode(Usable_P, new Integer(PDF_H_ENTRY_VAL_P));
		putKeywordCode("R", new Integer(PDF_R));
		putKeywordCode("BC", new Integer(PDF_BC));
		putKeywordCode("BG", new Integer(PDF_BG));
		putKeywordCode("AC", new Integer(PDF_AC));
		putKeywordCode("RC", new Integer(PDF_RC));
		putKeywordCode("TP", new Integer(PDF_TP));
		putKeywordCode("IF", new Integer(PDF_IF));
		putKeywordCode(Usable_SW, new Integer(PDF_SW));
		putKeywordCode("S", new Integer(PDF_S));
		putKeywordCode("A", new Integer(PDF_A));
		putKeywordCode(Usable_FB, new Integer(PDF_FB));
		putKeywordCode("Opt", new Integer(PDF_OPT));
		putKeywordCode(Usable_TI, new Integer(PDF_TI));
		putKeywordCode("V", new Integer(PDF_V));
		putKeywordCode("T", new Integer(PDF_T));
		putKeywordCode("TM", new Integer(PDF_TM));
		putKeywordCode("TU", new Integer(PDF_TU));
		// The key "Ff" maps to PDF_FIELD_FLAG (105).
		putKeywordCode("Ff", new Integer(PDF_FIELD_FLAG));
		putKeywordCode("MaxLen", new Integer(PDF_MAXLEN));
		putKeywordCode("Q", new Integer(PDF_Q));
		putKeywordCode("DA", new Integer(PDF_DA));
		putKeywordCode("AP", new Integer(PDF_AP));
		putKeywordCode("DV", new Integer(PDF_DV));
		putKeywordCode("IT", new Integer(PDF_IT));
		putKeywordCode("CL", new Integer(PDF_CL));
		putKeywordCode("InkList", new Integer(PDF_INKLIST));
		// "LLE", "LL" and "L" are three separate exact keys, giving 114, 115 and 116. "LL" never
		// resolves to PDF_L.
		putKeywordCode("LLE", new Integer(PDF_LLE));
		putKeywordCode("LL", new Integer(PDF_LL));
		putKeywordCode("L", new Integer(PDF_L));
		putKeywordCode("IC", new Integer(PDF_IC));
		putKeywordCode("LE", new Integer(PDF_LE));
		// The line-ending names reuse the Usable_ strings as keys and map to 121 to 128.
		putKeywordCode(Usable_Diamond, new Integer(PDF_Diamond));
		putKeywordCode(Usable_OpenArrow, new Integer(PDF_OpenArrow));
		putKeywordCode(Usable_ClosedArrow, new Integer(PDF_ClosedArrow));
		// "None" (124) is a separate key from "UseNone" (72).
		putKeywordCode(Usable_None, new Integer(PDF_None));
		putKeywordCode(Usable_Butt, new Integer(PDF_Butt));
		putKeywordCode(Usable_ROpenArrow, new Integer(PDF_ROpenArrow));
		putKeywordCode(Usable_RClosedArrow, new Integer(PDF_RClosedArrow));
		putKeywordCode(Usable_Slash, new Integer(PDF_Slash));
		// "QuadPoints" and "Subtype" map to 129 and 130, and "BE" jumps to 134.
		putKeywordCode("QuadPoints", new Integer(PDF_QUADPOINTS));	
		putKeywordCode("Subtype", new Integer(PDF_SUBTYPE));
		putKeywordCode("BE", new Integer(PDF_BE));

 		putKeywordCode("Vertices", new Integer(PDF_VERTICES));
		putKeywordCode("Contents", new Integer(PDF_CONTENTS));
		// The key text differs from the constant name here: "Subj" gives PDF_ANNOT_SUBJECT (137)
		// and "NM" gives PDF_ANNOT_NAME (138).
		putKeywordCode("Subj", new Integer(PDF_ANNOT_SUBJECT));	
		putKeywordCode("NM", new Integer(PDF_ANNOT_NAME));
		putKeywordCode("F", new Integer(PDF_F));
		putKeywordCode("Rect", new Integer(PDF_RECT));
		// This entry does not last: the put of "C" for PDF_C further down replaces it, so
		// codeOf("C") yields 188, not 141.
		putKeywordCode("C", new Integer(PDF_COLOR));
		putKeywordCode("Popup", new Integer(PDF_POPUP));
		putKeywordCode("BS", new Integer(PDF_BS));
		putKeywordCode("W", new Integer(PDF_W));
		putKeywordCode("D", new Integer(PDF_D));
	
		// The stamp names are keyed by their "SB" strings. For example, codeOf("SBFinal") returns
		// 152.
		putKeywordCode(Usable_APPROVED, new Integer(PDF_STAMP_APPROVED));
		putKeywordCode(Usable_ASIS, new Integer(PDF_STAMP_ASIS));	
		putKeywordCode(Usable_CONFIDENTIAL, new Integer(PDF_STAMP_CONFIDENTIAL));	
		putKeywordCode(Usable_DEPARTMENTAL, new Integer(PDF_STAMP_DEPARTMENTAL));	
		putKeywordCode(Usable_EXPERIMENTAL, new Integer(PDF_STAMP_EXPERIMENTAL));
		putKeywordCode(Usable_EXPIRED, new Integer(PDF_STAMP_EXPIRED));	
		putKeywordCode(Usable_FINAL, new Integer(PDF_STAMP_FINAL));	
		putKeywordCode(Usable_FOR_COMMENT, new Integer(PDF_STAMP_FOR_COMMENT));	
		putKeywordCode(Usable_FOR_PUBLIC_RELEASE, new Integer(PDF_STAMP_FOR_PUBLIC_RELEASE));	
		putKeywordCode(Usable_NOT_APPROVED, new Integer(PDF_STAMP_NOT_APPROVED));	
		putKeywordCode(Usable_NOT_FOR_PUBLIC_RELEASE, new Integer(PDF_STAMP_NOT_FOR_PUBLIC_RELEASE));	
		putKeywordCode(Usable_SOLD, new Integer(PDF_STAMP_SOLD));	
		putKeywordCode(Usable_TOP_SECRET, new Integer(PDF_STAMP_TOP_SECRET));	
   
        // The icon names "Comment" to "Insert" map to 160 to 166.
        putKeywordCode(Usable_Comment, new Integer(PDF_Comment));
		putKeywordCode(Usable_Key, new Integer(PDF_Key));
		putKeywordCode(Usable_Note, new Integer(PDF_Note));
		putKeywordCode(Usable_Help, new Integer(PDF_Help));
		putKeywordCode(Usable_NewParagraph, new Integer(PDF_NewParagraph));
		putKeywordCode(Usable_Paragraph, new Integer(PDF_Paragraph));
		putKeywordCode(Usable_Insert, new Integer(PDF_Insert));
		// "FixedPrint" maps to 167, just below VERSION_1_7's 168.
		putKeywordCode("FixedPrint", new Integer(PDF_FIXEDPRINT));

		// "FS" and "AA" map to 169 and 170.
		putKeywordCode("FS", new Integer(PDF_FS));
		putKeywordCode("AA", new Integer(PDF_AA));
		
		/* The general Action dictionary */

		putKeywordCode("U", new Integer(PDF_U));
		// The action dictionary entries "U" to "E" map to 180 to 185.
		putKeywordCode("SubmitForm", new Integer(PDF_SUBMIT_FORM));
		putKeywordCode("Flags", new Integer(PDF_FLAGS));
		putKeywordCode("Fields", new Integer(PDF_FIELDS));
		putKeywordCode("ResetForm", new Integer(PDF_RESET_FORM));
		putKeywordCode("E", new Integer(PDF_E));

		/* The Widget action dictionary */

		putKeywordCode("X", new Integer(PDF_X));
		// "X", "K", "Fo" and "Bl" are keys that appear only once in this method.
		putKeywordCode("K", new Integer(PDF_K));
		// This second put of "C" replaces the PDF_COLOR value stored earlier, so the map ends with
		// "C" → 188. Moving this line above the earlier "C" line would make codeOf("C") return 141
		// instead.
		putKeywordCode("C", new Integer(PDF_C));
		putKeywordCode("Fo", new Integer(PDF_Fo));
		putKeywordCode("Bl", new Integer(PDF_Bl));
	}
	
	/**
	 * This is the single write path into keywordCodes. Keys are compared with equals, and each
	 * value has to be an Integer, because codeOf casts every found value to Integer.
	 */
	private static void putKeywordCode(Object k, Object v) {
		keywordCodes.put(k, v);
	}
	
	/**
	 * Private, so that only the static members are reachable.
	 */
	private PdfKeyTable() {
	}
	
	/**
	 * Exact, case-sensitive lookup. codeOf("Rect") returns 140, while codeOf("rect"), an unknown
	 * string or null returns -1. -1 cannot be mistaken for a real code, because every registered
	 * code is positive.
	 */
	static int codeOf(String s) {
		Object v = keywordCodes.get(s);
		// A missing entry gives null from HashMap.get, which becomes -1. A found Integer is
		// unboxed into its int code.
		int k = (v == null) ? -1 : ((Integer) v).intValue();
		return k;
	}
}
