/*
 * Builds messages for server and server group failures by formatting a MessageFormat template with
 * its arguments; ServerGroupException reuses these constructors.
 */
package oracle.cluster.server;

import java.text.MessageFormat;

/**
 * Signals a failure of a server, server pool or server group. The message id is a MessageFormat template filled with the arguments.
 */
public class ServerException extends Exception
{
  public ServerException(String msgId, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }

  public ServerException(String msgId, Throwable cause, Object... args)
  {
    super(MessageFormat.format(msgId, args), cause);
  }

  public ServerException(Throwable cause)
  {
    // When the cause has no message, its toString stands in, so the message still carries at least
    // the cause's class name.
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }
}
