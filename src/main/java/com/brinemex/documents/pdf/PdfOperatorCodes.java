/*
 * Defines the integer opcodes for page rendering as constants of one package-private interface,
 * with no methods or behaviour of its own. Most opcodes come in adjacent store and restore pairs,
 * such as SAVE_GRAPHICS at 0 with RESTORE_GRAPHICS at 1, START_OF_PATTERN at 36 with
 * END_OF_PATTERN at 37, and the SET and UNSET pattern colour codes at 38 to 41. A few clear a
 * saved state, such as CLEAR_lastTd_GState at 17, and others act alone, such as CLIP at 21 and
 * SCALE_FONT at 27.
 */
package com.brinemex.documents.pdf;

/**
* Opcodes used while rendering a page.
* 
*/
interface PdfOperatorCodes
{
	/**
	 * Fields of an interface are public, static and final by the language, so the modifiers here
	 * repeat that. The values run from 0 to 43 with no gaps and no repeats, so a new opcode should
	 * take 44 to stay distinct. Changing an existing value changes the meaning of any number
	 * already stored under it.
	 */
	public static final int
		SAVE_GRAPHICS                                      =   0,
		RESTORE_GRAPHICS                                   =   1,
		STORE_TRANSFORM_to_tempATforFreeTypeOperation      =   2,
		RESTORE_TRANSFORM_from_tempATforFreeTypeOperation  =   3,
		StoreCurrentGraphicsTransformBeforeCM              =   4,
		StoreCurrentGT_To_g2TransformForCurrentCM          =   5,
		StoreGS_to_transformForTm                          =   6,
		RestoreGS_from_transformForTm                      =   7,
		SAVE_TRANSFORM_TO_FGStateBT                        =   8,
		RESTORE_TRANSFORM_FROM_FGStateBT                   =   9,
		STORE_TRANSFORM_TO_FTRmMatrix                      =  10,
		RESTORE_TRANSFORM_FROM_FTRmMatrix                  =  11,
		STORE_TRANSFORM_TO_FCurrentcm                      =  12,
		RESTORE_TRANSFORM_FROM_FCurrentcm                  =  13,
		GET_TRANSFORM_MAKE_FIRST_N_THIRDELEMENT_NEGATIVE_AND_TRANSFORM
		  = 14,
		  STORE_GraphicsTransform_To_LastTd_GState           =  15,
		  RESTORE_GraphicsTransform_From_LastTd_GState       =  16,
		  CLEAR_lastTd_GState                                =  17,
		  STORE_GraphicsTransform_To_LastCM_GState           =  18,
		  RESTORE_GraphicsTransform_From_LastCM_GState       =  19,
		  CLEAR_lastCM_GState                                =  20,
		  CLIP                                               =  21,
		  STORE_GSTRM_TO_FTRmMatrix                          =  22,
		  RESTORE_GSTRM_FROM_FTRmMatrix                      =  23,
		  STORE_TRANSFORM                                    =  24,
		  RESTORE_TRANSFORM                                  =  25,
		  STORE_CurrentGraphicsTransform_TO_transformForTrialMark
		  = 26,
		  SCALE_FONT                                         =  27,
		  STORE_GraphicsTransform_To_LastCM_GState_After_BT  =  28,
		  RESTORE_GraphicsTransform_From_LastCM_GState_After_BT = 29,
		  CLEAR_lastCM_GState_After_BT                       =  30,
		  STORE_last_PenAndBrushColor                        =  31,
		  RESTORE_last_PenAndBrushColor                      =  32,
		  Store_All_Transform_Variables_Before_Type3_Rendering= 33,
		  Restore_All_Transform_Variables_After_Type3_Rendering=34,
		  SET_TRANSPARENCY                                   =  35,
		  START_OF_PATTERN                                   =  36,
		  END_OF_PATTERN                                     =  37,
		  SET_CURR_PATTERN_COLOR_FILL                        =  38,
		  UNSET_CURR_PATTERN_COLOR_FILL                      =  39,
		  SET_CURR_PATTERN_COLOR_STROKE                      =  40,
		  UNSET_CURR_PATTERN_COLOR_STROKE                    =  41,
		  StoreTextWidthAfterType3Text                       =  42,
		  StoreImageMaskColor                                =  43;
}
