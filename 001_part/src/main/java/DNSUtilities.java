/*
 * Resolves host names through DNS and reduces host names to short encoded labels.
 * getResolvedHostNameStream takes the port suffix off the input, then passes the bare host to
 * getResolvedInetAddressStream. That method forward-resolves the host to every address, rebuilds
 * each address from its raw bytes, and drops any that cannot be rebuilt; the caller then
 * reverse-resolves each one through getHostName and adds the port back. Lookup failures never
 * throw: they yield an empty stream. EncodeHostName is independent of the lookups, and main prints
 * test results for both to standard output.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DNSUtilities {
	
	// Define an anonymous singleton Function which returns the resolved InetAddress given the byte array of the address.
	private static Function<byte[], InetAddress> doReverseLookup = 
		addressBytes -> {
			InetAddress publicResolvedIpAddress = null;
			try {
				publicResolvedIpAddress = InetAddress.getByAddress( addressBytes);
			} catch ( SecurityException | UnknownHostException  e) {
				// Unusable addresses yield null and are filtered out by the caller.
			}
			return publicResolvedIpAddress; 
		};

	/**
	 * Example: "feed.eew.example:61234" resolves "feed.eew.example" and yields names such as
	 * "<name>:61234". The stream is lazy, so the reverse lookups run only when it is consumed.
	 */
	public static Stream<String>  getResolvedHostNameStream( String hostName) {

		// If the hostName contains a port designator, then save that off
		// before resolving hostname, then have stream append port string to the
		// resolved hostName

		String embeddedPortString;
		String hostStringToResolve; // will hold hostname string without port
		// Only the last colon splits, and the suffix keeps the colon itself, so it can be appended
		// unchanged; input without a colon gets an empty suffix.
		if (hostName.contains(":")) {
			int idx = hostName.lastIndexOf(':');
			hostStringToResolve = hostName.substring(0, idx);
			embeddedPortString = hostName.substring(idx, hostName.length());
		} else {
			hostStringToResolve = hostName;
			embeddedPortString = "";
		}

		// Each address was rebuilt from bytes and carries no host name, so getHostName performs a
		// reverse lookup; when that lookup fails, the library returns the address text instead.
		Stream<String> streamOfResolvedHostNames = getResolvedInetAddressStream(hostStringToResolve)
				.map(InetAddress::getHostName).map(h -> h + embeddedPortString); // append on any port number

		return streamOfResolvedHostNames;
	}
	
	/**
	 * Always returns a list, never null; it is empty when the host cannot be resolved.
	 */
	public static List<String> getResolvedHostNameList(String hostName) {
		
		return getResolvedHostNameStream(hostName).collect(Collectors.toList());
	}


	private static Stream<InetAddress> getResolvedInetAddressStream(String hostName) {

		Stream<InetAddress> streamOfResolvedHostNames;

		InetAddress[] inetAddresses = null;
		try {
			// getAllByName returns every address the resolver knows for the host, and throws
			// UnknownHostException when there are none.
			inetAddresses = InetAddress.getAllByName(hostName);  
			streamOfResolvedHostNames = Arrays.stream(inetAddresses);
		} catch (SecurityException | UnknownHostException e) {
			streamOfResolvedHostNames = Stream.empty();
		}

		// Perform reverse lookup on the InetAddress values to resolve address bytes to hostname.
		// Then filter our non-resolvable values. 
		
		streamOfResolvedHostNames = streamOfResolvedHostNames
				.map(InetAddress::getAddress)
				.map(doReverseLookup)
				.filter(Objects::nonNull);

		return streamOfResolvedHostNames;
	}
	
	private static List<InetAddress> getResolvedInetAddressList(String hostName) {
		return getResolvedInetAddressStream(hostName).collect( Collectors.toList());
	}
	

	/*
	 * EncodeHostName
	 * 
	 * Method that takes a hostname and to the extent possible anonymizes hostnames
	 * for performance labels and event message names/urls.
	 * 
	 * Encoding: dot-separated segments containing a hyphen are split on '-' and '_';
	 * the tags eew, amq and dm are dropped and the remaining tags are reduced to their
	 * first and last characters. Segments without a hyphen are kept as they are.
	 * hostName without a hyphen are returned unchanged.
	 * 
	 * @param hostname: String
	 */
	public static String EncodeHostName(String hostName) {
		
		// Quick path: names without a hyphen are never altered, even if they contain dots or
		// underscores.
		if (hostName.contains("-") == false) {
			return hostName;
		}
		
		String[] hostFields = hostName.split("\\."); // segment into major dns tags

		String anonHostName = "";
		for (String dnsSegment : hostFields) {
			// A separator is added only after something has been written, so a segment that
			// encodes to nothing leaves no dot. For example, "eew-dm.foo" becomes "foo".
			if (anonHostName.length() > 0) {
				anonHostName += ".";
			}
			
			// Check if there might be sub-dns terms that need to be excluded.
			if (dnsSegment.contains("-") == false ) {
				anonHostName +=  dnsSegment;			
			}  else {
				// Example: "amq_eew-ci-prod1_sa" splits into amq, eew, ci, prod1, sa; amq and eew
				// are dropped, and the rest become ci, p1, sa, giving "cip1sa".
				String[] dnsSegments = dnsSegment.split("[-_]"); // segment into regional, class and group/ core tags
			
				for (String seg  : dnsSegments) {
					// The whole tag must equal eew, amq or dm to be dropped; a tag such as "dmx"
					// is kept.
					if (seg.matches("(eew)|(amq)|(dm)") == false) {
						// The pattern needs at least two characters, so one-character and empty
						// tags pass through unchanged. Kept tags are joined with no separator
						// between them.
						seg = seg.replaceAll("^(.).*?(.)$", "$1$2"); // only encode and retain first and last letters
						anonHostName += seg;		
				}
			}	
		}
	}
		return anonHostName;
	}


	/**
	 * Prints the results instead of asserting them. Only the lookup tests add to failCount; the
	 * encoding tests just print what they produce.
	 */
	public static void main( String[] argv) { 
		
		try {
	
		System.out.println( "Running DNSUtilities Class Unit Test.");
		
		final String host =  "feed.eew.example"; 
		final String hostWithPort =  "feed.eew.example:61234"; 
		final String brokerHost =  "eew-ci-prod1.gps.example:61234";
		final String hostNeverFound = "feed1000.eew.example";
		
		int  failCount = 0;

		String testCase = "[Running Test]: Test lookup of unresolvable top level hostname string: " +  hostNeverFound;
		System.out.println( testCase);

		// A name that does not resolve should give an empty list, because resolution failures are
		// caught and turned into an empty stream.
		List<String> hostNameList = DNSUtilities.getResolvedHostNameList(hostNeverFound);
		if (hostNameList == null || !hostNameList.isEmpty()) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tDNS lookup on unresolvable top level host name returned unexpected value:" + hostNameList); 
			System.out.println( "\tExpected Value:" + (new ArrayList<String>()).toString()); 
			failCount++;
		}
		
		testCase = "[Running Test]: Test lookup of sub-host  names from top level hostname string: " + host;
		System.out.println( testCase);
		
		hostNameList = DNSUtilities.getResolvedHostNameList(host);
		hostNameList.stream().forEachOrdered(System.out::println);
		
		hostNameList = DNSUtilities.getResolvedHostNameList(host);
		if (hostNameList == null) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tDNS lookup on top level host name returned returned null list of sub-host names."); 
			failCount++;
		} else if (hostNameList.isEmpty()) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tDNS lookup on top level host name returned returned empty list of sub-host names."); 
			failCount++;
		} else if (hostNameList.size() == 1) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tDNS lookup on top level host name returned only one sub-host name."); 
			failCount++;
		}
		
		testCase = "[Running Test]: Test lookup of resolved host urls from top level host url containing port number: " +  hostWithPort	;
		System.out.println( testCase);
		
		hostNameList = DNSUtilities.getResolvedHostNameList(hostWithPort);
		hostNameList.stream().forEachOrdered(System.out::println);
		
		hostNameList = DNSUtilities.getResolvedHostNameList(hostWithPort);
		if (hostNameList == null) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tDNS lookup on top level host name (with port) returned returned null list of resolved host urls."); 
			failCount++;
		} else if (hostNameList.isEmpty()) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tDNS lookup on top level host name (with port) returned returned empty list of resolved host urls."); 
			failCount++;
		} else if (hostNameList.size() == 1) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tDNS lookup on top level host name (with port) returned only one resolved host url."); 
			failCount++;
		}

		testCase = "[Running Test]: Test hostname encoding"	 ;
		System.out.println( testCase);
		
		hostNameList = DNSUtilities.getResolvedHostNameList(host);
		hostNameList.stream().forEachOrdered(
				  h->System.out.println( "\tEncoding " +  h + " => " + DNSUtilities.EncodeHostName(h)));
		
		testCase = "[Running Test]: Test encoding of broker names "	 ;
		System.out.println( testCase);
		
		String[] broker = new String[] {"amq_eew-nc-alert2_dm", "amq_eew-ci-prod1_sa" };
		for (String b : broker) {
			System.out.println( "\tEncoding " +  b + " => " + DNSUtilities.EncodeHostName(b));
		}
		
		testCase = "[Running Test]: Test HA message components"	 ;
		System.out.println( testCase);
		
		// Only the part after the first dot is encoded. For example, "finder.wp.eew-uw-prod2"
		// becomes "finder." plus "wp.uwp2".
		broker = new String[] {"ha_dm.eew-ci-dev1", "epic.eew-uw-int1", "finder.wp.eew-uw-prod2"};
		for (String b : broker) {
			String[] parts = b.split("\\.", 2);
			System.out.println( "\tEncoding " +  b + " => " + parts[0] + "." + DNSUtilities.EncodeHostName(parts[1]));
		}
		
		if (failCount > 0) {
			System.out.println( "\tFailed test count = " +  failCount); 
		} else {
			System.out.println( "\tAll Test Cases Passed.");
		}
		

		System.out.println( "Finished DNSUtilities Class Unit Test.");
		
		} catch (Exception e) {
			System.out.println( "[Test Failed]"); 
			System.out.println( "\tTest aborted due to unexpected exception."); 
			e.printStackTrace();
		}
		

	}
}
