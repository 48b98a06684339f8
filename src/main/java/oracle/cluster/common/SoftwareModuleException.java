/*
 * Base checked exception of the module layer, with the message built at construction time. For
 * example, the template "start of {0} failed" with "ora.asm" gives "start of ora.asm failed". The
 * cause-only form reuses the cause's message, or the cause's toString() when that message is null.
 */
package oracle.cluster.common;

import java.text.MessageFormat;

/**
 * Signals a failure of a software module (network, VIP, listener, ASM, database, service ...). The message id is a MessageFormat template filled with the arguments.
 */
public class SoftwareModuleException extends Exception
{
  public SoftwareModuleException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public SoftwareModuleException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public SoftwareModuleException(Throwable cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
