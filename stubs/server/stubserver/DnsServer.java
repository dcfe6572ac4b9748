// Stand-in for the public DNS resolver that the speed test asks: answers A queries on 127.0.0.1
// from this machine's own name lookup (so "localhost" is 127.0.0.1, an unknown name NXDOMAIN).
// For the tests and the start command only.
package stubserver;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DnsServer {
    private final DatagramSocket socket;

    public DnsServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread thread = new Thread(this::serve, "stub-dns");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                Message query = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                byte[] answer = answer(query).toWire();
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // a closed socket ends the loop; a malformed query is dropped
            }
        }
    }

    private static Message answer(Message query) {
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.RA);
        Record question = query.getQuestion();
        response.addRecord(question, Section.QUESTION);
        try {
            for (InetAddress address : InetAddress.getAllByName(question.getName().toString(true))) {
                // Only A queries get answers, each with a fixed TTL of 60; a public resolver also
                // answers AAAA and keeps each record's own TTL.
                if (address instanceof Inet4Address && question.getType() == Type.A) {
                    response.addRecord(new ARecord(question.getName(), DClass.IN, 60, address), Section.ANSWER);
                }
            }
        } catch (IOException e) {
            response.getHeader().setRcode(Rcode.NXDOMAIN);
        }
        return response;
    }
}
