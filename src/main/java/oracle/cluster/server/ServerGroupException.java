/*
 * Narrows ServerException to server group failures. Each constructor passes its arguments
 * unchanged to the matching parent constructor, so messages are formatted in the same way.
 */
package oracle.cluster.server;

/**
 * Signals a failure of a server group. The message id is a MessageFormat template filled with the arguments.
 */
public class ServerGroupException extends ServerException
{
  public ServerGroupException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ServerGroupException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ServerGroupException(Throwable cause)
  {
    super(cause);
  }
}
