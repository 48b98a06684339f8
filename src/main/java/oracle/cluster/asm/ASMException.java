/*
 * Checked failure of the ASM instance or its disk groups; because it is a SoftwareModuleException,
 * code that handles module failures in general also catches it.
 */
package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of the ASM instance or its disk groups. The message id is a MessageFormat template filled with the arguments.
 */
public class ASMException extends SoftwareModuleException
{
  public ASMException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ASMException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ASMException(Throwable cause)
  {
    super(cause);
  }
}
