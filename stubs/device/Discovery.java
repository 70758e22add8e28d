// Stand-in for the Wi-Fi storage device's discovery responder (not the device's code).
// Answers each request (byte 0 == 1) on 127.0.0.1:14675 from the same port with the reply
// MTHost(byte[]) reads: 16-bit values little-endian, IP bytes in order, text ends at a zero byte.
// Run: java Discovery.java <pid file>
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Discovery {

	private static void PutShort( byte[] _byaData, int _iStart, int _iValue ) {
		_byaData[_iStart]   = (byte)(_iValue & 0xFF);
		_byaData[_iStart+1] = (byte)((_iValue>>8) & 0xFF);
	}

	private static void PutText( byte[] _byaData, int _iStart, int _iLen, String _sText ) {
		byte[] bya = _sText.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy( bya, 0, _byaData, _iStart, Math.min(bya.length, _iLen) );
	}

	public static void main( String[] _saArgs ) throws Exception {
		byte[] byaReply = new byte[80];
		PutShort( byaReply, 0, 0x0100 );          // Version 1.0.
		PutShort( byaReply, 2, 1 );               // Type.
		byte[] byaIP = { 127, 0, 0, 1 };
		System.arraycopy( byaIP, 0, byaReply, 4, 4 );
		PutText( byaReply,  8, 16, "WiFiDisk" );  // Host name.
		PutText( byaReply, 24, 16, "WORKGROUP" ); // Group.
		PutText( byaReply, 40, 16, "0.21.0" );    // Firmware.
		PutText( byaReply, 56, 10, "StandIn" );   // Vendor.
		byte[] byaMAC = { 0x02, 0x00, 0x00, 0x00, 0x00, 0x01 };
		System.arraycopy( byaMAC, 0, byaReply, 66, 6 );
		PutShort( byaReply, 72, 80 );             // HTTP port.
		PutShort( byaReply, 74, 8081 );           // WebDAV port.
		PutShort( byaReply, 76, 21 );             // FTP port.

		DatagramSocket ds = new DatagramSocket( new InetSocketAddress(InetAddress.getLoopbackAddress(), 14675) );
		// The pid file appears once the port is bound: start.sh waits for it.
		Files.writeString( Path.of(_saArgs[0]), String.valueOf(ProcessHandle.current().pid()) );
		byte[] byaRx = new byte[80];
		while( true ) {
			DatagramPacket rx = new DatagramPacket( byaRx, byaRx.length );
			ds.receive(rx);
			if( 0<rx.getLength() && 1==byaRx[0] ) {
				ds.send( new DatagramPacket(byaReply, byaReply.length, rx.getSocketAddress()) );
			}
		}
	}

}
