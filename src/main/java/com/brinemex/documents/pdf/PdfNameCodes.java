/*
 * Maps PDF name strings to small integer codes so that callers can switch on an int instead of
 * comparing strings. The names include dictionary keys, annotation subtypes, action types,
 * destination kinds and various values. The int constants are the codes, and the Usable_ string
 * constants give the text form of some names. A static map, built once when the class is
 * initialized, links each registered name string to its code. A caller passes a name to codeOf and
 * gets that code back, or -1 when the name is not registered; lookup is exact and case sensitive.
 */
package com.brinemex.documents.pdf;

import java.util.HashMap;

/**
 * Final, with a private constructor, so it is used only through its static constants and codeOf;
 * being package-private, only code in com.brinemex.documents.pdf can reach it.
 */
final class PdfNameCodes {

	/**
	 * Codes are plain ids, not an ordered range, and they are not contiguous: 119, 120, 131 to
	 * 133, 159 and 171 to 179 are unused, and VERSION_1_7 is 168. A new code must differ from
	 * every existing value, or two names would come back from codeOf as the same int.
	 */
	public static final int PDF_MEDIABOX = 1;
	public static final int PDF_CROPBOX = 2;
	public static final int PDF_RESOURCES = 3;
	public static final int PDF_ROTATE = 4;
	public static final int PDF_ANNOTS = 5;

	// Annotation types
	public static final int PDF_TEXTANNOT = 6;
	/**
	 * Each annotation code here is registered under its subtype name in populate, so
	 * codeOf("PolyLine") returns 11 while codeOf("Polyline") returns -1, because the map lookup is
	 * case sensitive.
	 */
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

	/**
	 * These are registered under "FirstPage", "LastPage", "NextPage", "PrevPage", "Open", "Print"
	 * and "Find"; the search code is registered under the full string "AcroSrch:Query", colon
	 * included, and a bare "Query" gives -1.
	 */
	public static final int PDF_FIRST_PAGE = 24;
	public static final int PDF_LAST_PAGE = 25;
	public static final int PDF_NEXT_PAGE = 26;
	public static final int PDF_PREV_PAGE = 27;
	public static final int PDF_NAMED_ACT_OPEN = 28;
	public static final int PDF_NAMED_ACT_PRINT = 29;
	public static final int PDF_NAMED_ACT_FIND = 30;
	public static final int PDF_NAMED_ACT_SEARCH = 31;
	// Destination positions
	public static final int PDF_XYZ = 32;
	/**
	 * Registered under "XYZ", "Fit", "FitB", "FitH", "FitV", "FitR", "FitBH" and "FitBV", so
	 * "FitBH" yields 38 while "FitBh" yields -1.
	 */
	public static final int PDF_FIT = 33;
	public static final int PDF_FITB = 34;
	public static final int PDF_FITH = 35;
	public static final int PDF_FITV = 36;
	public static final int PDF_FITR = 37;
	public static final int PDF_FITBH = 38;
	public static final int PDF_FITBV = 39;

	/**
	 * Registered under "Launch", "URI", "Named", "JavaScript", "GoTo" and "GoToR"; "GoTo" and
	 * "GoToR" are separate keys, so the exact string picks 44 or 45.
	 */
	public static final int PDF_LAUNCH_ACTION = 40;
	public static final int PDF_URI_ACTION = 41;
	public static final int PDF_NAMED = 42;
	public static final int PDF_JAVASCRIPT_ACTION = 43;
	public static final int PDF_GOTO_ACTION = 44;
	public static final int PDF_REMOTEGOTO_ACTION = 45;	

	/**
	 * Registered under "Version", "PageMode", "PageLayout" and "AcroForm"; the codes for the
	 * values that go with these keys are in the groups that follow.
	 */
	public static final int PDF_VERSION = 46;
	public static final int PDF_PAGEMODE = 47;
	public static final int PDF_PAGELAYOUT = 48;
	public static final int PDF_ACROFORM = 49;
	// Usable PDF versions
	public static final int VERSION_1_1 = 50;
	/**
	 * The version codes are registered under the bare number strings, which equal the
	 * Usable_VERSION_ strings below, so codeOf(Usable_VERSION_1_4) returns 53.
	 */
	public static final int VERSION_1_2 = 51;
	public static final int VERSION_1_3 = 52;
	public static final int VERSION_1_4 = 53;
	public static final int VERSION_1_5 = 54;
	public static final int VERSION_1_6 = 55;
	/**
	 * VERSION_1_7 is 168, not 56, so version codes cannot be compared by size or treated as a
	 * range from VERSION_1_1 to VERSION_1_7; a check such as code <= VERSION_1_6 leaves 1.7 out.
	 */
	public static final int VERSION_1_7 = 168;
	
	// Page modes
	public static final int PDF_USEOUTLINES = 56;
	/**
	 * Registered under "UseOutlines", "UseThumbs", "FullScreen", "UseOC" and "UseAttachments".
	 */
	public static final int PDF_USETHUMBS = 57;
	public static final int PDF_FULLSCREEN = 58;
	public static final int PDF_USEOC = 59;
	public static final int PDF_USEATTACHMENTS = 60;
	// Page layouts
	public static final int PDF_SINGLEPAGE = 61;
	/**
	 * Registered under "SinglePage", "TwoPageRight", "TwoColumnLeft", "TwoColumnRight" and
	 * "TwoPageLeft".
	 */
	public static final int PDF_TWOPAGE_RIGHT = 62;
	public static final int PDF_TWOCOLUMN_LEFT = 63;
	public static final int PDF_TWOCOLUMN_RIGHT = 64;
	public static final int PDF_TWOPAGE_LEFT = 65;
	// Viewer preferences keys
	public static final int PDF_HIDE_TOOLBAR = 66;
	/**
	 * Unlike every other group, these keys are stored upper-cased by populate, so callers must
	 * upper-case the name before lookup: codeOf("HIDEMENUBAR") returns 67, but
	 * codeOf("HideMenubar") returns -1.
	 */
	public static final int PDF_HIDE_MENUBAR = 67;
	public static final int PDF_HIDE_WINDOWUI = 68;
	public static final int PDF_FIT_WINDOW = 69;
	public static final int PDF_CENTER_WINDOW = 70;
	public static final int PDF_DISPLAY_DOCTITLE = 71;
	// Viewer preference values
	public static final int PDF_USENONE = 72;
	/**
	 * Registered under "UseNone", "L2R" and "R2L", in the same map as every other name.
	 */
	public static final int PDF_L2R = 73;
	public static final int PDF_R2L = 74;
	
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
	 * The map is shared by all groups, so a single letter yields one code whatever dictionary it
	 * came from: "N" gives 84, "I" gives 85, "O" gives 86, "P" gives 87 and "R" gives 88.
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
	public static final int PDF_TI = 100;
	public static final int PDF_V = 101;
	public static final int PDF_T = 102;
	
	public static final int PDF_TM = 103;
	public static final int PDF_TU = 104;
	/**
	 * Registered under "Ff", not under a string matching the constant's name, so codeOf("Ff")
	 * returns 105.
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
	
	/**
	 * Line-ending style codes; their Usable_ strings below equal the registered keys, so
	 * codeOf(Usable_Diamond) returns 121 and codeOf(Usable_Slash) returns 128.
	 */
	public static final int PDF_Diamond = 121;
	public static final int PDF_OpenArrow = 122;
	public static final int PDF_ClosedArrow = 123;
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
	/**
	 * Registered under the short keys "Subj" and "NM", so codeOf("Subject") returns -1.
	 */
	public static final int PDF_ANNOT_SUBJECT = 137;
	public static final int PDF_ANNOT_NAME = 138;
	
	public static final int PDF_F = 139;
	public static final int PDF_RECT = 140;
	public static final int PDF_COLOR = 141;
	
	public static final int PDF_POPUP = 142;
	
	public static final int PDF_BS = 143;
	public static final int PDF_W = 144;
	public static final int PDF_D = 145;
	
	// Values for Stamp annotation
	public static final int PDF_STAMP_APPROVED = 146;
	/**
	 * Stamp codes are registered under the "SB"-prefixed names, which equal the matching Usable_
	 * strings, so codeOf(Usable_SOLD) returns 157.
	 */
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
	
	// Text annotation icons
	public static final int PDF_Comment = 160;
	/**
	 * Registered under the plain icon names, so codeOf(Usable_Comment) returns 160 and
	 * codeOf(Usable_Insert) returns 166.
	 */
	public static final int PDF_Key = 161;
	public static final int PDF_Note = 162;
	public static final int PDF_Help = 163;
	public static final int PDF_NewParagraph = 164;
	public static final int PDF_Paragraph = 165;
	public static final int PDF_Insert = 166;
	
	/**
	 * Registered under "FixedPrint".
	 */
	public static final int PDF_FIXEDPRINT = 167;
	
	/**
	 * Registered under "FS"; 169 sits just after VERSION_1_7's 168.
	 */
	public static final int PDF_FS = 169;
	/*
	 * Additional actions
	 */
	public static final int PDF_AA = 170;
	
	/**
	 * Codes 180 to 190 are registered under "U", "SubmitForm", "Flags", "Fields", "ResetForm",
	 * "E", "X", "K", "C", "Fo" and "Bl".
	 */
	public static final int PDF_U = 180;
	public static final int PDF_SUBMIT_FORM = 181;
	public static final int PDF_FLAGS = 182;
	public static final int PDF_FIELDS = 183;
	public static final int PDF_RESET_FORM = 184;
	public static final int PDF_E = 185;
	public static final int PDF_X = 186;
	public static final int PDF_K = 187;
	public static final int PDF_C = 188;
	public static final int PDF_Fo = 189;
	public static final int PDF_Bl = 190;
	
	/**
	 * Text forms of names; each of these equals a key registered in populate, so
	 * codeOf(Usable_VERSION_1_1) returns 50.
	 */
	public static final String Usable_VERSION_1_1 = "1.1";
	public static final String Usable_VERSION_1_2 = "1.2";
	public static final String Usable_VERSION_1_3 = "1.3";
	public static final String Usable_VERSION_1_4 = "1.4";
	public static final String Usable_VERSION_1_5 = "1.5";
	public static final String Usable_VERSION_1_6 = "1.6";
	public static final String Usable_VERSION_1_7 = "1.7";
	
	/**
	 * These letters are also map keys: codeOf(Usable_O) returns 86, Usable_P gives 87, Usable_N
	 * gives 84 and Usable_I gives 85.
	 */
	public static final String Usable_O = "O";
	public static final String Usable_P = "P";
	public static final String Usable_N = "N";
	public static final String Usable_I = "I";

	public static final String Usable_OpenArrow = "OpenArrow";
	public static final String Usable_ClosedArrow = "ClosedArrow";
	public static final String Usable_None = "None";
	public static final String Usable_ROpenArrow = "ROpenArrow";
	public static final String Usable_RClosedArrow = "RClosedArrow";
	
	public static final String Usable_Slash = "Slash";
	public static final String Usable_Butt = "Butt";
	public static final String Usable_Diamond = "Diamond";
	
	/**
	 * Also map keys: "FB" gives 98, "SW" gives 95, "LLE" gives 114, "LL" gives 115 and "TI" gives
	 * 100.
	 */
	public static final String Usable_FB = "FB";
	public static final String Usable_SW = "SW";
	public static final String Usable_LLE = "LLE";
	public static final String Usable_LL = "LL";
	public static final String Usable_TI = "TI";
	
	// Stamp annotation names
	public static final String Usable_APPROVED = "SBApproved";
	public static final String Usable_ASIS = "SBAsIs";
	public static final String Usable_CONFIDENTIAL = "SBConfidential";
	public static final String Usable_DEPARTMENTAL = "SBDepartmental";
	public static final String Usable_DRAFT = "SBDraft";
	public static final String Usable_EXPERIMENTAL = "SBExperimental";
	public static final String Usable_FINAL = "SBFinal";
	public static final String Usable_EXPIRED = "SBExpired";
	public static final String Usable_FOR_COMMENT = "SBForComment";
	public static final String Usable_FOR_PUBLIC_RELEASE = "SBForPublicRelease";
	public static final String Usable_NOT_APPROVED = "SBNotApproved";
	public static final String Usable_NOT_FOR_PUBLIC_RELEASE = "SBNotForPublicRelease";
	public static final String Usable_SOLD = "SBSold";
	public static final String Usable_TOP_SECRET = "SBTopSecret";
	
	/**
	 * Each of these equals a registered key, so codeOf(Usable_PDF_Sy) returns 75, Usable_PDF_Tag
	 * gives 80 and Usable_Key gives 161.
	 */
	public static final String Usable_PDF_Tag = "Tag";
	public static final String Usable_PDF_Graph = "Graph";
	public static final String Usable_PDF_PushPin = "PushPin";
	public static final String Usable_PDF_Sy = "Sy";
	public static final String Usable_Key = "Key";
	public static final String Usable_Note = "Note";
	public static final String Usable_Help = "Help";
	public static final String Usable_Paragraph = "Paragraph";
	public static final String Usable_NewParagraph = "NewParagraph";
	public static final String Usable_Insert = "Insert";
	public static final String Usable_Comment = "Comment";

	/**
	 * Raw HashMap from String name to Integer code; only populate assigns and fills it, during
	 * class initialization, and after that codeOf only reads it.
	 */
	private static HashMap codeByName;

	private PdfNameCodes() {
	}

	/**
	 * Looks the name up and unboxes the stored Integer, or returns -1 when nothing is stored. For
	 * example, "Rect" gives 140 while "rect" gives -1. Every code is positive, so -1 cannot be
	 * mistaken for a real code. HashMap accepts a null key and none is stored, so a null name also
	 * gives -1.
	 */
	static int codeOf(String name) {
		int pos = -1;
		Object code = codeByName.get(name);
		if (code != null)
			pos = ((Integer) code).intValue();
		return pos;
	}

	/**
	 * Builds a new map and registers every name with its boxed code. Order matters only where a
	 * key repeats, since HashMap.put keeps the later value.
	 */
	private static void populate() {
		codeByName = new HashMap();
		put("MediaBox", new Integer(PDF_MEDIABOX));
		put("CropBox", new Integer(PDF_CROPBOX));
		put("Resources", new Integer(PDF_RESOURCES));
		put("Rotate", new Integer(PDF_ROTATE));

		put("Annots", new Integer(PDF_ANNOTS));
		// Annotation types
		put("Text", new Integer(PDF_TEXTANNOT));
		put("Line", new Integer(PDF_LINEANNOT));
		put("Square", new Integer(PDF_SQUAREANNOT));
		put("Circle", new Integer(PDF_CIRCLEANNOT));
		put("Polygon", new Integer(PDF_POLYGONANNOT));
		put("PolyLine", new Integer(PDF_POLYLINEANNOT));
		put("Highlight", new Integer(PDF_HIGHLIGHT));
		put("Squiggly", new Integer(PDF_SQUIGGLY));
		put("StrikeOut", new Integer(PDF_STRIKEOUT));
		put("Underline", new Integer(PDF_UNDERLINE));
		put("Ink", new Integer(PDF_INK));
		put("FreeText", new Integer(PDF_FREETEXTANNOT));
		put("Link", new Integer(PDF_LINKANNOT));
		put("Caret", new Integer(PDF_CARETANNOT));
		put("Stamp", new Integer(PDF_STAMPANNOT));
		put("FileAttachment", new Integer(PDF_FILEATTACHMENTANNOT));
		put("Watermark", new Integer(PDF_WATERMARKANNOT));
		put("Widget", new Integer(PDF_WIDGET));

		put("FirstPage", new Integer(PDF_FIRST_PAGE));
		put("LastPage", new Integer(PDF_LAST_PAGE));
		put("NextPage", new Integer(PDF_NEXT_PAGE));
		put("PrevPage", new Integer(PDF_PREV_PAGE));
		put("Open", new Integer(PDF_NAMED_ACT_OPEN));
		put("Print", new Integer(PDF_NAMED_ACT_PRINT));
		put("Find", new Integer(PDF_NAMED_ACT_FIND));
		put("AcroSrch:Query", new Integer(PDF_NAMED_ACT_SEARCH));

		put("XYZ", new Integer(PDF_XYZ));
		put("Fit", new Integer(PDF_FIT));
		put("FitB", new Integer(PDF_FITB));
		put("FitH", new Integer(PDF_FITH));
		put("FitV", new Integer(PDF_FITV));
		put("FitR", new Integer(PDF_FITR));
		put("FitBH", new Integer(PDF_FITBH));
		put("FitBV", new Integer(PDF_FITBV));

		put("Launch", new Integer(PDF_LAUNCH_ACTION));
		put("URI", new Integer(PDF_URI_ACTION));
		put("Named", new Integer(PDF_NAMED));
		put("JavaScript", new Integer(PDF_JAVASCRIPT_ACTION));
		put("GoTo", new Integer(PDF_GOTO_ACTION));
		put("GoToR", new Integer(PDF_REMOTEGOTO_ACTION));
		
		put("Version", new Integer(PDF_VERSION));
		put("PageMode", new Integer(PDF_PAGEMODE));
		put("PageLayout", new Integer(PDF_PAGELAYOUT));
		put("AcroForm", new Integer(PDF_ACROFORM));

		put("1.1", new Integer(VERSION_1_1));
		put("1.2", new Integer(VERSION_1_2));
		put("1.3", new Integer(VERSION_1_3));
		put("1.4", new Integer(VERSION_1_4));
		put("1.5", new Integer(VERSION_1_5));
		put("1.6", new Integer(VERSION_1_6));
		put("1.7", new Integer(VERSION_1_7));

		put("UseOutlines", new Integer(PDF_USEOUTLINES));
		put("UseThumbs", new Integer(PDF_USETHUMBS));
		put("FullScreen", new Integer(PDF_FULLSCREEN));
		put("UseOC", new Integer(PDF_USEOC));
		put("UseAttachments", new Integer(PDF_USEATTACHMENTS));

		put("SinglePage", new Integer(PDF_SINGLEPAGE));
		put("TwoPageRight", new Integer(PDF_TWOPAGE_RIGHT));
		put("TwoColumnLeft", new Integer(PDF_TWOCOLUMN_LEFT));
		put("TwoColumnRight", new Integer(PDF_TWOCOLUMN_RIGHT));
		put("TwoPageLeft", new Integer(PDF_TWOPAGE_LEFT));

		// toUpperCase turns these into keys such as "HIDETOOLBAR" and "DISPLAYDOCTITLE"; the
		// mixed-case spellings are never stored.
		put("HideToolbar".toUpperCase(), new Integer(PDF_HIDE_TOOLBAR));
		put("HideMenubar".toUpperCase(), new Integer(PDF_HIDE_MENUBAR));
		put("HideWindowUI".toUpperCase(), new Integer(PDF_HIDE_WINDOWUI));
		put("FitWindow".toUpperCase(), new Integer(PDF_FIT_WINDOW));
		put("CenterWindow".toUpperCase(), new Integer(PDF_CENTER_WINDOW));
		put("DisplayDocTitle".toUpperCase(), new Integer(PDF_DISPLAY_DOCTITLE));

		put("UseNone", new Integer(PDF_USENONE));
		put("L2R", new Integer(PDF_L2R));
		put("R2L", new Integer(PDF_R2L));
		
		put("Sy", new Integer(PDF_Sy));
		
		put("CA", new Integer(PDF_CA));
		put("Name", new Integer(PDF_NAME));
		put("Graph", new Integer(PDF_Graph));
		put("PushPin", new Integer(PDF_PushPin));
		put("Tag", new Integer(PDF_Tag));
		put("H", new Integer(PDF_H));
		put("AS", new Integer(PDF_AS));
		put("MK", new Integer(PDF_MK));
		
		put("N", new Integer(PDF_H_ENTRY_VAL_N));
		put("I", new Integer(PDF_I));
		put("O", new Integer(PDF_H_ENTRY_VAL_O));
		put("P", new Integer(PDF_H_ENTRY_VAL_P));
		put("R", new Integer(PDF_R));
		
		put("BC", new Integer(PDF_BC));
		put("BG", new Integer(PDF_BG));
		put("AC", new Integer(PDF_AC));
		put("RC", new Integer(PDF_RC));
		
		
		put("TP", new Integer(PDF_TP));
		put("IF", new Integer(PDF_IF));
		put("SW", new Integer(PDF_SW));
		put("S", new Integer(PDF_S));
		put("A", new Integer(PDF_A));
		
		put("FB", new Integer(PDF_FB));
		put("Opt", new Integer(PDF_OPT));
		put("TI", new Integer(PDF_TI));
		put("V", new Integer(PDF_V));
		put("T", new Integer(PDF_T));
		
		put("TM", new Integer(PDF_TM));
		put("TU", new Integer(PDF_TU));
		put("Ff", new Integer(PDF_FIELD_FLAG));
		put("MaxLen", new Integer(PDF_MAXLEN));
		put("Q", new Integer(PDF_Q));
		put("DA", new Integer(PDF_DA));
		
		put("AP", new Integer(PDF_AP));
		put("DV", new Integer(PDF_DV));
		put("IT", new Integer(PDF_IT));
		put("CL", new Integer(PDF_CL));
		put("InkList", new Integer(PDF_INKLIST));
		
		put("LLE", new Integer(PDF_LLE));
		put("LL", new Integer(PDF_LL));
		
		put("L", new Integer(PDF_L));
		put("IC", new Integer(PDF_IC));
		put("LE", new Integer(PDF_LE));
		
		put("Diamond", new Integer(PDF_Diamond));
		put("OpenArrow", new Integer(PDF_OpenArrow));
		put("ClosedArrow", new Integer(PDF_ClosedArrow));
		put("None", new Integer(PDF_None));
		
		put("Butt", new Integer(PDF_Butt));
		put("ROpenArrow", new Integer(PDF_ROpenArrow));
		put("RClosedArrow", new Integer(PDF_RClosedArrow));
		
		put("Slash", new Integer(PDF_Slash));
		
		put("QuadPoints", new Integer(PDF_QUADPOINTS));
		put("Subtype", new Integer(PDF_SUBTYPE));
	
		
		
		put("BE", new Integer(PDF_BE));
		put("Vertices", new Integer(PDF_VERTICES));
		
		put("Contents", new Integer(PDF_CONTENTS));
		put("Subj", new Integer(PDF_ANNOT_SUBJECT));
		put("NM", new Integer(PDF_ANNOT_NAME));
		
		put("F", new Integer(PDF_F));
		put("Rect", new Integer(PDF_RECT));
		// "C" is put again further down with PDF_C, and that later put replaces this entry.
		put("C", new Integer(PDF_COLOR));
		
		put("Popup", new Integer(PDF_POPUP));
		
		put("BS", new Integer(PDF_BS));
		put("W", new Integer(PDF_W));
		put("D", new Integer(PDF_D));
		
		// Values for Stamp annotation
		put("SBApproved", new Integer(PDF_STAMP_APPROVED));
		put("SBAsIs", new Integer(PDF_STAMP_ASIS));
		put("SBConfidential", new Integer(PDF_STAMP_CONFIDENTIAL));
		put("SBDepartmental", new Integer(PDF_STAMP_DEPARTMENTAL));
		put("SBExperimental", new Integer(PDF_STAMP_EXPERIMENTAL));
		put("SBExpired", new Integer(PDF_STAMP_EXPIRED));
		put("SBFinal", new Integer(PDF_STAMP_FINAL));
		put("SBForComment", new Integer(PDF_STAMP_FOR_COMMENT));
		put("SBForPublicRelease", new Integer(PDF_STAMP_FOR_PUBLIC_RELEASE));
		put("SBNotApproved", new Integer(PDF_STAMP_NOT_APPROVED));
		put("SBNotForPublicRelease", new Integer(PDF_STAMP_NOT_FOR_PUBLIC_RELEASE));
		put("SBSold", new Integer(PDF_STAMP_SOLD));
		put("SBTopSecret", new Integer(PDF_STAMP_TOP_SECRET));
		
		// Text annotation icons
		put("Comment", new Integer(PDF_Comment));
		put("Key", new Integer(PDF_Key));
		put("Note", new Integer(PDF_Note));
		put("Help", new Integer(PDF_Help));
		put("NewParagraph", new Integer(PDF_NewParagraph));
		put("Paragraph", new Integer(PDF_Paragraph));
		put("Insert", new Integer(PDF_Insert));
		
		put("FixedPrint", new Integer(PDF_FIXEDPRINT));
		
		put("FS", new Integer(PDF_FS));
		put("AA", new Integer(PDF_AA));
		put("U", new Integer(PDF_U));
		put("SubmitForm", new Integer(PDF_SUBMIT_FORM));
		put("Flags", new Integer(PDF_FLAGS));
		put("Fields", new Integer(PDF_FIELDS));
		put("ResetForm", new Integer(PDF_RESET_FORM));
		put("E", new Integer(PDF_E));
		put("X", new Integer(PDF_X));
		put("K", new Integer(PDF_K));
		// Replaces the earlier "C" mapping (PDF_COLOR)
		put("C", new Integer(PDF_C));
		put("Fo", new Integer(PDF_Fo));
		put("Bl", new Integer(PDF_Bl));
	}

	/**
	 * Forwards to the raw map; since the map is untyped, the String keys and Integer values are
	 * not checked here, and codeOf relies on every value being an Integer for its cast.
	 */
	private static void put(Object key, Object val) {
		codeByName.put(key, val);
	}

	
	static {
		// Runs once when the class is initialized, which happens before any codeOf call can run,
		// so codeByName is already filled when codeOf reads it. The field has no initializer of
		// its own, so nothing resets it after this block.
		populate();
	}
}
