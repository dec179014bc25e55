/*
 * Base for clickable spans that paint their text in the paint's bgColor, without the underline
 * ClickableSpan draws by default. Subclasses supply onClick.
 */
package com.neusoft.snap.utils.mention;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 
 * @Description 可点击的无下划线span，所有把@和#变色的span都是这种类型
 * <p>
 */
public abstract class NoUnderlineClickableSpan  extends ClickableSpan{

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.bgColor);	// 文字颜色取画笔的bgColor
		ds.setUnderlineText(false);	// 没有下划线
	}
	
}
