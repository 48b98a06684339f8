/*
 * Parses, stores and prints listener endpoints as two parallel lists, where index i of the
 * protocol list pairs with index i of the port list; getPorts() copies the ports out in input
 * order.
 */
package oracle.cluster.impl.nodeapps;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.nodeapps.Endpoints;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.resources.PrCcMsgID;

/**
 * Listener endpoints "PROTOCOL:port"; a bare port means TCP. toString() joins them with '/', the
 * form the parsing constructor reads back with that separator.
 */
public class EndpointsImpl implements Endpoints {

    private static final String TCP = "TCP";
    private static final String SEPARATOR = "/";

    private final List<String> m_protocols = new ArrayList<String>();
    private final List<Integer> m_ports = new ArrayList<Integer>();

    /**
     * The default endpoint, TCP:1521.
     */
    public EndpointsImpl() {
        m_protocols.add(TCP);
        m_ports.add(1521);
    }

    public EndpointsImpl(String pStr, String separator) throws ListenerException {
        // The limit -1 keeps empty tokens, so "1521/" yields an empty last token, which fails the
        // port check instead of being dropped.
        for (String token: pStr.split(Pattern.quote(separator), -1)) {
            String[] parts = token.split(":", -1);
            // A token without ':' is a bare port: "1521" gives TCP and 1521, while "IPC:1522"
            // gives IPC and 1522.
            String protocol = parts.length == 2 ? parts[0].trim() : TCP;
            int port = 0;
            try {
                port = Integer.parseInt(parts[parts.length - 1].trim());
            } catch (NumberFormatException e) {
                // An unparseable port becomes 0, so the range check below rejects it with the same
                // error as any other bad token.
                port = 0;
            }
            if (parts.length > 2 || protocol.length() == 0 || port < 1 || port > 65535) {
                throw new ListenerException(PrCcMsgID.INVALID_PARAM_VALUE, "endpoints", pStr);
            }
            m_protocols.add(protocol);
            m_ports.add(port);
        }
    }

    public int[] getPorts() {
        int[] ports = new int[m_ports.size()];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = m_ports.get(i);
        }
        return ports;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_ports.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(m_protocols.get(i) + ':' + m_ports.get(i));
        }
        return sb.toString();
    }
}
