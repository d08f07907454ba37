package queries;

/**
 * Stellt eine Verbindung zum Guild-Finder-Server her. Es wird keine feste
 * Implementierung zurückgegeben, um das Verpacken neuer
 * Verbindungs-Technologien zu ermögliche.
 *
 */
public class ServerConnectorFactory {

    /**
     * Öffnet die Verbindung zum Server unter der angegebenen URL oder IP-Adresse. Der Standardport wird verwendet.
     *
     * @param host Die URL oder IP-Adresse des Servers (Standard Port: 2100).
     * @return Ein Connector für neue Anfragen an den Server.
     */
    public static ServerConnector openConnection(String host) {
        // Text before the first colon is the host and the next part is the port. For example,
        // "srv:2200" gives srv and 2200; any further parts are ignored.
        if (host.contains(":")) {
            try {
                String[] ipport = host.split(":");
                return openConnection(ipport[0], Integer.parseInt(ipport[1]));

            } catch (NumberFormatException e) {
                // A non-numeric port becomes an IllegalArgumentException carrying the parse error.
                throw new IllegalArgumentException("Invalid port provided: ", e);
            }
        }
        return openConnection(host, 2100);
    }

    /**
     * Öffnet die Verbindung zum Server unter der angegebenen URL oder IP-Adresse.
     *
     * @param host Die URL oder IP-Adresse des Servers.
     * @param port
     * @return Ein Connector für neue Anfragen an den Server.
     */
    public static ServerConnector openConnection(String host, int port) {
        // Nothing is connected here; the caller must still call connect().
        NettyServerConnector serverConnector = new NettyServerConnector();
        serverConnector.setHost(host);
        serverConnector.setPort(port);
        return serverConnector;
    }
}
