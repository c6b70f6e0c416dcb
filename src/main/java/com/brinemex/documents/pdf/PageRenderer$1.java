package com.brinemex.documents.pdf;

/**
* Opcodes used while rendering a page.
* 
*/
interface PageRenderer$1
{
	int CLEAR_lastCM_GState = 20;
	int CLEAR_lastTd_GState = 17;
	int CLIP = 21;
	int Restore_All_Transform_Variables_After_Type3_Rendering = 34;
	int RESTORE_GRAPHICS = 1;
	int RESTORE_GSTRM_FROM_FTRmMatrix = 23;
	int RESTORE_GraphicsTransform_From_LastCM_GState = 19;
	int RESTORE_GraphicsTransform_From_LastCM_GState_After_BT = 29;
	int RESTORE_GraphicsTransform_From_LastTd_GState = 16;
	int RESTORE_TRANSFORM = 25;
	int RESTORE_TRANSFORM_FROM_FCurrentcm = 13;
	int RESTORE_TRANSFORM_FROM_FGStateBT = 9;
	int RESTORE_TRANSFORM_FROM_FTRmMatrix = 11;
	int RESTORE_TRANSFORM_from_tempATforFreeTypeOperation = 3;
	int RESTORE_last_PenAndBrushColor = 32;
	int RestoreGS_from_transformForTm = 7;
	int SAVE_GRAPHICS = 0;
	int SAVE_TRANSFORM_TO_FGStateBT = 8;
	int SCALE_FONT = 27;
	int SET_TRANSPARENCY = 35;
	int STORE_CurrentGraphicsTransform_TO_transformForTrialMark 
		= 26;
	int STORE_GSTRM_TO_FTRmMatrix = 22;
	int STORE_GraphicsTransform_To_LastCM_GState = 18;
	int STORE_GraphicsTransform_To_LastCM_GState_After_BT = 28;
	int STORE_GraphicsTransform_To_LastTd_GState = 15;
	int STORE_TRANSFORM = 24;
	int STORE_TRANSFORM_TO_FCurrentcm = 12;
	int STORE_TRANSFORM_TO_FTRmMatrix = 10;
	int STORE_TRANSFORM_to_tempATforFreeTypeOperation = 2;
	int STORE_last_PenAndBrushColor = 31;
	int START_OF_PATTERN = 36;
	int END_OF_PATTERN = 37;
	int GET_TRANSFORM_MAKE_FIRST_N_THIRDELEMENT_NEGATIVE_AND_TRANSFORM = 14;
	int UNSET_CURR_PATTERN_COLOR_STROKE = 41;
	int StoreGS_to_transformForTm = 6;
	int SET_CURR_PATTERN_COLOR_FILL = 38;
	int SET_CURR_PATTERN_COLOR_STROKE = 40;
	int StoreCurrentGraphicsTransformBeforeCM = 4;
	int StoreCurrentGT_To_g2TransformForCurrentCM = 5;
	int StoreTextWidthAfterType3Text = 42;
	int StoreImageMaskColor = 43;
	int UNSET_CURR_PATTERN_COLOR_FILL = 39;
}
