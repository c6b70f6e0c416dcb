/*
 * Builds one style from an RTF style group. The style's property objects go to the inherited group
 * context, so commands not handled here fill them; the group text becomes the style name, and on
 * group end the finished style joins the mediator's word styles.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.pdf.PDFPageElement;
import com.brinemex.documents.word.TableStyle;
import com.brinemex.documents.word.WordStyle;
import com.rtfparserkit.rtf.Command;

class StyleContext extends ContentGroupContext
{
  private final WordStyle style;

  @Override
  public void processGroupStart(final ContextStack stack, final Command command,
      final int parameter, final boolean hasParameter, final boolean optional)
  {
    // Nested groups inside a style definition are skipped whole.
    stack.push(new IgnoreContext());
  }

  @Override
  public void processCommand(final ContextStack stack, final Command command,
      final int parameter, final boolean hasParameter, final boolean optional)
  {
    switch (command)
    {
    // The next and linked styles are stored by number as text, e.g. parameter 15 gives "15".
    case snext:
      this.style.setNext(Integer.toString(parameter));
      break;
    case additive:
    case sbasedon:
    case sautoupd:
    case sqformat:
    case spriority:
    case shidden:
    case ssemihidden:
    case sunhideused:
    case slocked:
    case spersonal:
    case scompose:
    case sreply:
    case styrsid:
      // intentionally ignore this command
      break;
    case slink:
      this.style.setLink(Integer.toString(parameter));
      break;
    default:
      // unhandled command, pass down to our ancestors
      super.processCommand(stack, command, parameter, hasParameter, optional);
    }
  }

  protected StyleContext(final RTFParser rtfParser,
      final WordStyle wordStyle)
  {
    super(rtfParser, wordStyle.getParagraphProperties(), wordStyle
        .getRunProperties());
    this.style = wordStyle;
  }

  protected StyleContext(final RTFParser rtfParser,
      final TableStyle tableStyle)
  {
    // Table styles also pass table, row and cell properties, so table commands in the group land
    // on this style.
    super(rtfParser, tableStyle.getParagraphProperties(), tableStyle
        .getRunProperties(), tableStyle.getTableProperties(), tableStyle
        .getTableRowProperties(), tableStyle.getTableCellProperties());
    this.style = tableStyle;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void processGroupEnd(final ContextStack stack)
  {
    try
    {
      // A failure to register is caught and not passed on, so the inherited group end below still
      // runs.
      rtfParser.getDocumentMediator().getWordStyles().add(this.style);
    }
    catch (DocumentStudioException e)
    {
    }

    super.processGroupEnd(stack);
  }

  @Override
  public void processString(String string)
  {
    // drop the trailing terminator character, if there
    if (string.endsWith(PDFPageElement.decodeString("")))
      string = string.substring(0, string.length() - 1);

    // Whatever text remains becomes the style name as is, with no trimming of spaces.
    this.style.setStyleName(string);
  }
}
