/*
 * Base handler for RTF parser events. Each group start pushes this context on the ContextStack,
 * and each group end pops it. Strings, commands, binary data and character bytes throw
 * IllegalStateException, because strict is always true through the only non-private constructor,
 * so subclasses must override every event they accept. It also converts ARGB ints to colours and
 * passes the parser's document mediator on.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.graphics.Color;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.rtf.RTFDocumentMediator;
import com.rtfparserkit.rtf.Command;

abstract class ParserContext implements RtfHandler
{
    private final boolean strict;
    protected final RTFParser rtfParser;

    protected ParserContext(RTFParser rtfParser)
    {
        this(rtfParser, true);
    }

    private ParserContext(RTFParser rtfParser, boolean strict)
    {
        this.rtfParser = rtfParser;
        this.strict = strict;
    }

    @Override
    public void processGroupStart(ContextStack contextStack)
    {
        checkStrict(TableRowProperties.decryptString(""));
        contextStack.push(this);
    }

    @Override
    public void processGroupStart(ContextStack contextStack, Command command,
            int parameter, boolean hasParameter, boolean optional)
    {
        checkStrict(TableRowProperties.decryptString(""));
        contextStack.push(this);
    }

    @Override
    public void processGroupEnd(ContextStack contextStack)
    {
        // Undoes the push of the matching group start and never throws.
        contextStack.pop();
    }

    @Override
    public void processString(String string)
    {
        checkStrict(TableRowProperties.decryptString("") + string + "");
    }

    @Override
    public void processCommand(ContextStack contextStack, Command command,
            int parameter, boolean hasParameter, boolean optional)
    {
        checkStrict(TableRowProperties.decryptString("") + command + "");
    }

    @Override
    public void processBinaryBytes(byte[] data)
    {
        checkStrict(TableRowProperties.decryptString(""));
    }

    @Override
    public void processCharacterBytes(byte[] data)
    {
        checkStrict(TableRowProperties.decryptString(""));
    }

    private void checkStrict(String message){
        if(strict) {
            throw new IllegalStateException(message);
        }
    }

    protected Color convertToColor(int argbColor){
        String hexColor = Long.toString(argbColor, 16);
        int alpha = 255, red = 255, green = 255, blue = 255;
        // Alpha is taken only when the hex text is longer than six characters. 0x80FF0000 is
        // negative, so its text "-7f010000" has nine characters and alpha becomes 128. 0x0000FF00
        // gives "ff00", so alpha stays 255 and a zero alpha is treated as opaque.
        if(hexColor.length() > 6) {
            alpha = (argbColor&0xff000000) >>> 24;
        }
        red = (argbColor&0x00ff0000) >> 16;
        green = (argbColor&0x0000ff00) >> 8;
        blue = (argbColor&0x000000ff);
        return new Color(alpha, red, green, blue);
    }

    protected RTFDocumentMediator getDocumentMediator() {
        return rtfParser.getDocumentMediator();
    }
}
