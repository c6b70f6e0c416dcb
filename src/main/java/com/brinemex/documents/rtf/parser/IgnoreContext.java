/*
 * Discards an RTF group with everything nested inside it: commands, strings and bytes are dropped,
 * and each nested group start pushes a fresh instance.
 */
package com.brinemex.documents.rtf.parser;

import com.rtfparserkit.rtf.Command;

class IgnoreContext implements RtfHandler
{
  @Override
  public void processGroupStart(final ContextStack stack)
  {
    stack.push(new IgnoreContext());
  }

  @Override
  public void processGroupStart(final ContextStack stack, final Command command,
      final int parameter, final boolean hasParameter, final boolean optional)
  {
    processGroupStart(stack);
  }

  @Override
  public void processGroupEnd(final ContextStack stack)
  {
    // Each pop matches one push from a group start, so the enclosing context regains control
    // exactly when the skipped group closes.
    stack.pop();
  }

  @Override
  public void processCommand(final ContextStack stack, final Command command,
      final int parameter, final boolean hasParameter, final boolean optional)
  {
    // Ignore this
  }

  @Override
  public void processBinaryBytes(byte[] data)
  {
    // Ignore this
  }

  @Override
  public void processCharacterBytes(byte[] data)
  {
    // Ignore this
  }

  @Override
  public void processString(String string)
  {
    // Ignore this
  }
}
