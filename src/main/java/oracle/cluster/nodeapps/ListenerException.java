/*
 * Forwards each constructor to SoftwareModuleException. A call such as new ListenerException(id,
 * e) binds e as the cause, because the (String, Throwable, Object...) form is more specific.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;

/**
 * Signals a failure of a listener. The message id is a MessageFormat template filled with the arguments.
 */
public class ListenerException extends SoftwareModuleException
{
  public ListenerException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ListenerException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ListenerException(Throwable cause)
  {
    super(cause);
  }
}
