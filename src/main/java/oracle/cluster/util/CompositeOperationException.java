/*
 * Formats its message with MessageFormat from the template and the trailing arguments, giving one
 * message for the whole operation across several entities.
 */
package oracle.cluster.util;

import java.text.MessageFormat;
import java.util.Map;

/**
 * Signals an operation on several entities of which some failed; the map holds each entity's outcome.
 */
public class CompositeOperationException extends Exception
{
  public CompositeOperationException(String msgId, Map<?, ?> results, Object... args)
  {
    super(MessageFormat.format(msgId, args));
  }
}
