/*
 * Checked failure of an ASM cluster file system; being a SoftwareModuleException, it fits the
 * narrowed throws clauses of AsmClusterFileSystem such as crsResource().
 */
package oracle.cluster.asm;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of an ASM cluster file system. The message id is a MessageFormat template filled with the arguments.
 */
public class AsmClusterFileSystemException extends SoftwareModuleException
{
  public AsmClusterFileSystemException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public AsmClusterFileSystemException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public AsmClusterFileSystemException(Throwable cause)
  {
    super(cause);
  }
}
