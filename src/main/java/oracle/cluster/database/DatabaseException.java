/*
 * Checked failure of a database; it is thrown by the Database accessors and by DBRole.decode for
 * an unknown role name.
 */
package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of a database. The message id is a MessageFormat template filled with the arguments.
 */
public class DatabaseException extends SoftwareModuleException
{
  public DatabaseException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public DatabaseException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public DatabaseException(Throwable cause)
  {
    super(cause);
  }
}
