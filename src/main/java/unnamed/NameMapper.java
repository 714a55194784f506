/*
 * Translates class descriptors, method names and field names into replacement names at runtime.
 * Each public entry point builds a lookup key from the owner's slash-separated name, the member
 * name and the separator. lookupMapping hashes that key with the shared MessageDigest and finds
 * the hash in digestToName. The stored text is then XOR-decoded with a salted hash of the same
 * key. Method and field lookups retry the key under each supertype when the owner itself has no
 * entry. While digest is null every public method returns its input unchanged; the caches are
 * ConcurrentHashMaps, and every use of digest is synchronized on it.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NameMapper
{
	private static int counter;
	/**
	 * Appended to the lookup key before hashing in xorDecode, so the XOR stream differs from the
	 * hash that locates the entry.
	 */
	private static String salt;
	/**
	 * Encoding used to turn keys into bytes, both for the locating hash and for the salted XOR
	 * hash.
	 */
	private static String charsetName;
	/**
	 * Shared by lookupMapping and xorDecode; each reset, update and digest sequence holds the lock
	 * on this object, because the three calls must run as one unit.
	 */
	private static MessageDigest digest;
	/**
	 * Maps the signed BigInteger form of a key's hash to that key's XOR-encoded replacement name.
	 */
	private static ConcurrentHashMap digestToName;
	
	/**
	 * Class to name used in method signature keys, taking precedence over the class's own
	 * slash-separated name.
	 */
	private static ConcurrentHashMap classNameOverrides;

	private static final boolean debugEnabled = false;

	/**
	 * Joins owner, member name and argument names in keys, and ends descriptor keys and method
	 * keys.
	 */
	private static String separator;
	/**
	 * Key string to decoded name, or to the empty-string marker after a miss, so each key is
	 * hashed at most once unless two threads race on it.
	 */
	private static ConcurrentHashMap lookupCache;
	/**
	 * Class name to its ordered supertype list, built once per name.
	 */
	private static ConcurrentHashMap hierarchyCache;
	
	private static final String[] encodedStrings = new String[0];
	private static final String[] decodedStrings = new String[0];
	
	/**
	 * Fills map from two decoded mapping strings in turn; when both hold the same digest, the
	 * entry from the second string wins because put overwrites.
	 */
	private static void populateMappings(ConcurrentHashMap map)
	{
		String firstMappings = decodeString(-4457, 4756);
		parseMappings(map, firstMappings);

		String secondMappings = decodeString(-4458, -31755);
		parseMappings(map, secondMappings);
	}
	
	private static void populateMappings2(ConcurrentHashMap map) {
	}
	
	private static void populateMappings3(ConcurrentHashMap map) {
	}
	
	private static void populateMappings4(ConcurrentHashMap map) {
	}
	
	private static void populateMappings5(ConcurrentHashMap map) {
	}
	
	private static void populateMappings6(ConcurrentHashMap map) {
	}
	
	private static void populateMappings7(ConcurrentHashMap map) {
	}
	
	private static void populateMappings8(ConcurrentHashMap map) {
	}
	
	private static void populateMappings9(ConcurrentHashMap map) {
	}
	
	private static void populateMappings10(ConcurrentHashMap map) {
	}
	
	private static void populateMappings11(ConcurrentHashMap map) {
	}
	
	/* Entries are: key length char, key, value length char, base-36 digest value. */
	private static void parseMappings(ConcurrentHashMap map, String mappings)
	{
		int length = mappings.length();
		int i = 0;
		
		do {
			i++;
			String key = mappings.substring(i, i + mappings.charAt(i - 1));
			i += key.length();
			// charAt(i) is the value's length char, and the value starts one past it.
			String value = mappings.substring(i + 1, mappings.charAt(i) + i + 1);
			// Skips the value and its length char, leaving i on the next entry's length char.
			i += value.length() + 1;

			// A leading '-' in the base-36 text yields a negative number, matching the signed form
			// lookupMapping builds from digest bytes.
			BigInteger digest = new BigInteger(value, 36);
			map.put(digest, key);
		} while (i < length);
	}

	public static String mapDescriptor(String descriptor)
	{
		if (digest == null) return descriptor;
		
		String original = descriptor;
		try {
			// Counts leading array dimensions: for "[[Ljava/lang/String;" lastIndexOf gives 1, so
			// arrays is 2.
			int arrays = descriptor.lastIndexOf("[") + 1;
			descriptor = descriptor.substring(arrays);

			// A single letter left after the brackets is a primitive array such as "[I", which has
			// no entry.
			if (arrays > 0 && descriptor.length() == 1) return original;
			
			boolean removedL = false;
			// Strips the L...; wrapper so only the class name is hashed; the flag restores it on
			// output.
			if (descriptor.charAt(0) == 'L' && descriptor.charAt(descriptor.length() - 1) == ';')
			{
				removedL = true;
				descriptor = descriptor.substring(1, descriptor.length() - 1);
			}
			
			boolean replacedSlashes = false;
			// Dotted names are hashed in slash form and converted back after lookup, so "a.B" and
			// "a/B" share one entry.
			if (descriptor.indexOf('.') > -1) 
			{
				replacedSlashes = true;
				descriptor = descriptor.replace('.', '/');
			}

			// Class keys end with the separator, which keeps them apart from field keys of the
			// form owner + separator + name.
			String mapping = lookupMapping(descriptor + separator);
			if (mapping == null) return original;
			if (replacedSlashes) mapping = mapping.replace('/', '.');
			
			StringBuilder sb = new StringBuilder();
			// Rebuilds the prefix: "[[Lp/Q;" mapping to "x/Y" returns "[[Lx/Y;".
			for(int i = 0; i < arrays; i++) sb.append('[');
			if (removedL) sb.append('L');

			return sb.append(mapping).append(removedL ? ";" : "").toString();
		} catch(Throwable t) {
			return original;
		}
	}

	/**
	 * Looks up owner + separator + name + separator + one argument name + separator per parameter,
	 * first on owner, then on each supertype in resolveInherited's order. Example: owner
	 * java.util.List, name "get", args {int.class} gives "java/util/List" + sep + "get" + sep +
	 * "int" + sep. A null or empty args array ends the key after the name's separator. Failures or
	 * misses return methodName.
	 */
	public static String mapMethodName(String methodName, Class owner, Class[] args)
	{
		if (digest == null || owner == null) return methodName;

		try {
			String internalOwner = owner.getName().replace('.', '/');
			
			StringBuilder sb = new StringBuilder();
			sb.append(separator).append(methodName).append(separator);
			
			if (args != null && args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					// Argument names come from mapClassName, so an override changes every method
					// key that uses that class; an array class gives its descriptor form, such as
					// "[Ljava/lang/String;".
					sb.append(mapClassName(args[i])).append(separator);
				}
			}

			String sig = sb.toString();
			String methodKey = internalOwner + (sig);
			String classMethodKey = lookupMapping(methodKey);
			if (classMethodKey != null) return classMethodKey;

			String superMethodKey = resolveInherited(owner, sig);
			if (superMethodKey != null) return superMethodKey;

			return methodName;
		} catch (Throwable t) {
			return methodName;
		}
	}

	/**
	 * Field keys are owner + separator + name with no trailing separator, so they never equal a
	 * method key for the same name. Unmatched names fall back to supertypes and then to fieldName
	 * itself.
	 */
	public static String mapFieldName(Class owner, String fieldName)
	{
		if (digest == null || owner == null) return fieldName;
		
		try {
			String internalOwner = owner.getName().replace('.', '/'); 
			String sig = separator + fieldName;
			String fieldKey = internalOwner + sig;
			String classFieldKey = lookupMapping(fieldKey);
			if (classFieldKey != null) return classFieldKey;

			String superFieldKey = resolveInherited(owner, sig);
			if (superFieldKey != null) return superFieldKey;

			return fieldName;
		} catch (Throwable t) {
			return fieldName;
		}
	}

	/* Misses are cached as an empty string. */
	private static String lookupMapping(String value) {
		String result = (String) lookupCache.get(value);
		if (result == null && result != "") {
			byte bytes[];
			synchronized (digest) {
				digest.reset();
				try {
					digest.update(value.getBytes(charsetName));
				} catch (UnsupportedEncodingException ex) {
				}

				bytes = digest.digest();
			}
			// The byte array is read as a signed two's-complement number, so a digest whose first
			// byte is 0x80 or more becomes negative.
			BigInteger decodedDigest = new BigInteger(bytes);
			result = (String) digestToName.get(decodedDigest);

			if (result != null) {
				// The stored name only decodes correctly with the exact key string that located
				// it, since that key seeds the XOR stream.
				result = xorDecode(value, result);
				lookupCache.put(value, result);
			} else {
				lookupCache.put(value, "");
			}
		}
		// The identity test works because the marker is the "" literal stored above, not a string
		// built at runtime.
		if (result == "") return null;
		return result;
	}
	
	/**
	 * XORs each char of value with successive bytes of hash(from + salt), repeating the hash bytes
	 * when value is longer than the hash.
	 */
	private static String xorDecode(String from, String value) {
		byte[] hashSalted = null;
		
		try {
			hashSalted = (from + salt).getBytes(charsetName);
		} catch (UnsupportedEncodingException ex) {}
		
		synchronized (digest) {
			digest.reset();
			digest.update(hashSalted);
			hashSalted = digest.digest();
		}
		
		char[] valueArr = value.toCharArray();
		StringBuilder sb = new StringBuilder(valueArr.length);
		
		for (int i = 0; i < valueArr.length; i++) {
			// Indices below length - 1 use the byte directly, later ones wrap: with a 20-byte
			// hash, char 25 uses byte 5.
			byte key = (i < hashSalted.length - 1) ? hashSalted[i] : hashSalted[i % hashSalted.length];
			// The byte is sign-extended, so a negative byte such as -128 (0xFFFFFF80) also flips
			// the upper bits of the 16-bit char.
			int decoded = valueArr[i] ^ key;
			sb.append((char) decoded);
		}
		return sb.toString(); 
	}

    /**
     * Returns the first hit in supertype order. A superclass and everything above it are tried
     * before the owner's own interfaces, so a match there shadows one on a directly implemented
     * interface.
     */
    private static String resolveInherited(Class owner, String sig) {
        ArrayList supers = getSupertypeNames(owner);

        for (int i = 0, size = supers.size(); i < size; i++) {
            String superTypeName = (String) supers.get(i);
            String superFieldKey = lookupMapping(superTypeName + sig);
            if (superFieldKey != null) return superFieldKey;

        }
        return null;
    }

    private static String mapClassName(Class clazz)
    {
        String className = clazz.getName();
		// An override for the Class replaces its own name.
		if (classNameOverrides.containsKey(clazz)) return (String) classNameOverrides.get(clazz);
        return className.replace('.', '/');
    }

    /**
     * The cache is keyed by class name, so same-named classes from different loaders share one
     * list. Callers receive the cached list itself and must not modify it.
     */
    private static ArrayList getSupertypeNames(Class clazz)
    {
        String name = clazz.getName();
        ArrayList supers = (ArrayList) hierarchyCache.get(name);
        if (supers != null) return supers;

        ArrayList collected = new ArrayList();
        // visited is used as a set, each Class stored as its own value, so an interface reachable
        // by two paths appears once.
        collectSupertypes(clazz, collected, new ConcurrentHashMap());
        hierarchyCache.put(name, collected);
        return collected;
    }

    /* Depth-first walk over superclasses and interfaces, each type added once. */
    private static void collectSupertypes(Class clazz, ArrayList names, ConcurrentHashMap visited)
    {
        // An interface has no superclass here, so for interfaces only their superinterfaces are
        // walked.
        Class superclass = clazz.getSuperclass();
        if (superclass != null && !visited.containsKey(superclass)) {
            names.add(internalName(superclass));
            visited.put(superclass, superclass);
            collectSupertypes(superclass, names, visited);
        }

        Class[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class iface = interfaces[i];
            if (!visited.containsKey(iface)) {
                names.add(internalName(iface));
                visited.put(iface, iface);
                collectSupertypes(iface, names, visited);
            }
        }
    }

    private static String internalName(Class clazz)
    {
        return clazz.getName().replace('.', '/');
    }

    /* Decodes and caches an entry of encodedStrings; the first char picks the key byte. */
    private static String decodeString(int range, int offset)
    {
		int idx = (range ^ 0xffffee97) & 0xFFFF;
		String result = decodedStrings[idx];
		if (result != null) return result;
		
		char[] encoded = encodedStrings[idx].toCharArray();
		
		// The first char's low byte selects a key byte from the table below; 0xff falls to the
		// default.
		int keyIndex = encoded[0] & 0xFF;
		int key = 0;
		
		switch(keyIndex) {
			case 0x00: { key = 0x00bf; break; }
			case 0x01: { key = 0x0004; break; }
			case 0x02: { key = 0x00da; break; }
			case 0x03: { key = 0x0070; break; }
			case 0x04: { key = 0x0048; break; }
			case 0x05: { key = 0x00b1; break; }
			case 0x06: { key = 0x00b7; break; }
			case 0x07: { key = 0x003b; break; }
			case 0x08: { key = 0x0026; break; }
			case 0x09: { key = 0x00a5; break; }
			case 0x0a: { key = 0x000a; break; }
			case 0x0b: { key = 0x00f3; break; }
			case 0x0c: { key = 0x0092; break; }
			case 0x0d: { key = 0x005c; break; }
			case 0x0e: { key = 0x00e0; break; }
			case 0x0f: { key = 0x00c3; break; }
			case 0x10: { key = 0x00ab; break; }
			case 0x11: { key = 0x0095; break; }
			case 0x12: { key = 0x008b; break; }
			case 0x13: { key = 0x0086; break; }
			case 0x14: { key = 0x0005; break; }
			case 0x15: { key = 0x0057; break; }
			case 0x16: { key = 0x0055; break; }
			case 0x17: { key = 0x00b9; break; }
			case 0x18: { key = 0x00fd; break; }
			case 0x19: { key = 0x00e9; break; }
			case 0x1a: { key = 0x000e; break; }
			case 0x1b: { key = 0x00b6; break; }
			case 0x1c: { key = 0x00b4; break; }
			case 0x1d: { key = 0x00c0; break; }
			case 0x1e: { key = 0x00a2; break; }
			case 0x1f: { key = 0x00fa; break; }
			case 0x20: { key = 0x0073; break; }
			case 0x21: { key = 0x0037; break; }
			case 0x22: { key = 0x0011; break; }
			case 0x23: { key = 0x00a8; break; }
			case 0x24: { key = 0x00dd; break; }
			case 0x25: { key = 0x00e7; break; }
			case 0x26: { key = 0x00fe; break; }
			case 0x27: { key = 0x0094; break; }
			case 0x28: { key = 0x00ce; break; }
			case 0x29: { key = 0x00a7; break; }
			case 0x2a: { key = 0x0047; break; }
			case 0x2b: { key = 0x005b; break; }
			case 0x2c: { key = 0x007c; break; }
			case 0x2d: { key = 0x0091; break; }
			case 0x2e: { key = 0x0065; break; }
			case 0x2f: { key = 0x0060; break; }
			case 0x30: { key = 0x001f; break; }
			case 0x31: { key = 0x00a4; break; }
			case 0x32: { key = 0x00e4; break; }
			case 0x33: { key = 0x0028; break; }
			case 0x34: { key = 0x0015; break; }
			case 0x35: { key = 0x002f; break; }
			case 0x36: { key = 0x00d1; break; }
			case 0x37: { key = 0x0030; break; }
			case 0x38: { key = 0x00f0; break; }
			case 0x39: { key = 0x00be; break; }
			case 0x3a: { key = 0x000c; break; }
			case 0x3b: { key = 0x0099; break; }
			case 0x3c: { key = 0x0053; break; }
			case 0x3d: { key = 0x0043; break; }
			case 0x3e: { key = 0x001e; break; }
			case 0x3f: { key = 0x00d6; break; }
			case 0x40: { key = 0x0058; break; }
			case 0x41: { key = 0x0081; break; }
			case 0x42: { key = 0x0031; break; }
			case 0x43: { key = 0x003d; break; }
			case 0x44: { key = 0x0050; break; }
			case 0x45: { key = 0x005d; break; }
			case 0x46: { key = 0x00bb; break; }
			case 0x47: { key = 0x00f8; break; }
			case 0x48: { key = 0x002a; break; }
			case 0x49: { key = 0x00cc; break; }
			case 0x4a: { key = 0x00c6; break; }
			case 0x4b: { key = 0x00fc; break; }
			case 0x4c: { key = 0x00d4; break; }
			case 0x4d: { key = 0x00d5; break; }
			case 0x4e: { key = 0x00ac; break; }
			case 0x4f: { key = 0x001c; break; }
			case 0x50: { key = 0x0074; break; }
			case 0x51: { key = 0x003a; break; }
			case 0x52: { key = 0x00a6; break; }
			case 0x53: { key = 0x0063; break; }
			case 0x54: { key = 0x002b; break; }
			case 0x55: { key = 0x00db; break; }
			case 0x56: { key = 0x005a; break; }
			case 0x57: { key = 0x0035; break; }
			case 0x58: { key = 0x00af; break; }
			case 0x59: { key = 0x0009; break; }
			case 0x5a: { key = 0x0024; break; }
			case 0x5b: { key = 0x0052; break; }
			case 0x5c: { key = 0x0071; break; }
			case 0x5d: { key = 0x009c; break; }
			case 0x5e: { key = 0x0020; break; }
			case 0x5f: { key = 0x003e; break; }
			case 0x60: { key = 0x0061; break; }
			case 0x61: { key = 0x007d; break; }
			case 0x62: { key = 0x008e; break; }
			case 0x63: { key = 0x00bd; break; }
			case 0x64: { key = 0x003f; break; }
			case 0x65: { key = 0x00de; break; }
			case 0x66: { key = 0x00d9; break; }
			case 0x67: { key = 0x002c; break; }
			case 0x68: { key = 0x00f1; break; }
			case 0x69: { key = 0x00c5; break; }
			case 0x6a: { key = 0x005e; break; }
			case 0x6b: { key = 0x008f; break; }
			case 0x6c: { key = 0x00a3; break; }
			case 0x6d: { key = 0x00c8; break; }
			case 0x6e: { key = 0x00b2; break; }
			case 0x6f: { key = 0x0051; break; }
			case 0x70: { key = 0x0008; break; }
			case 0x71: { key = 0x00fb; break; }
			case 0x72: { key = 0x008a; break; }
			case 0x73: { key = 0x0021; break; }
			case 0x74: { key = 0x00ec; break; }
			case 0x75: { key = 0x0075; break; }
			case 0x76: { key = 0x0046; break; }
			case 0x77: { key = 0x00cf; break; }
			case 0x78: { key = 0x0080; break; }
			case 0x79: { key = 0x00d0; break; }
			case 0x7a: { key = 0x00cb; break; }
			case 0x7b: { key = 0x0089; break; }
			case 0x7c: { key = 0x00a0; break; }
			case 0x7d: { key = 0x004c; break; }
			case 0x7e: { key = 0x0040; break; }
			case 0x7f: { key = 0x0096; break; }
			case 0x80: { key = 0x0068; break; }
			case 0x81: { key = 0x00d7; break; }
			case 0x82: { key = 0x00c9; break; }
			case 0x83: { key = 0x0072; break; }
			case 0x84: { key = 0x0010; break; }
			case 0x85: { key = 0x00d2; break; }
			case 0x86: { key = 0x001b; break; }
			case 0x87: { key = 0x00f6; break; }
			case 0x88: { key = 0x009a; break; }
			case 0x89: { key = 0x006d; break; }
			case 0x8a: { key = 0x0082; break; }
			case 0x8b: { key = 0x00d3; break; }
			case 0x8c: { key = 0x0042; break; }
			case 0x8d: { key = 0x0038; break; }
			case 0x8e: { key = 0x00aa; break; }
			case 0x8f: { key = 0x004a; break; }
			case 0x90: { key = 0x0079; break; }
			case 0x91: { key = 0x002e; break; }
			case 0x92: { key = 0x007a; break; }
			case 0x93: { key = 0x0062; break; }
			case 0x94: { key = 0x0033; break; }
			case 0x95: { key = 0x009d; break; }
			case 0x96: { key = 0x0097; break; }
			case 0x97: { key = 0x0044; break; }
			case 0x98: { key = 0x004e; break; }
			case 0x99: { key = 0x006f; break; }
			case 0x9a: { key = 0x00eb; break; }
			case 0x9b: { key = 0x00ef; break; }
			case 0x9c: { key = 0x006c; break; }
			case 0x9d: { key = 0x00f9; break; }
			case 0x9e: { key = 0x0093; break; }
			case 0x9f: { key = 0x00c2; break; }
			case 0xa0: { key = 0x0056; break; }
			case 0xa1: { key = 0x0019; break; }
			case 0xa2: { key = 0x0023; break; }
			case 0xa3: { key = 0x0016; break; }
			case 0xa4: { key = 0x00bc; break; }
			case 0xa5: { key = 0x004d; break; }
			case 0xa6: { key = 0x00ad; break; }
			case 0xa7: { key = 0x00ea; break; }
			case 0xa8: { key = 0x007e; break; }
			case 0xa9: { key = 0x0006; break; }
			case 0xaa: { key = 0x00f4; break; }
			case 0xab: { key = 0x00e2; break; }
			case 0xac: { key = 0x00a9; break; }
			case 0xad: { key = 0x0002; break; }
			case 0xae: { key = 0x0039; break; }
			case 0xaf: { key = 0x006b; break; }
			case 0xb0: { key = 0x003c; break; }
			case 0xb1: { key = 0x00ed; break; }
			case 0xb2: { key = 0x00e1; break; }
			case 0xb3: { key = 0x001a; break; }
			case 0xb4: { key = 0x00ba; break; }
			case 0xb5: { key = 0x006a; break; }
			case 0xb6: { key = 0x00f7; break; }
			case 0xb7: { key = 0x0067; break; }
			case 0xb8: { key = 0x00c1; break; }
			case 0xb9: { key = 0x00b0; break; }
			case 0xba: { key = 0x00c4; break; }
			case 0xbb: { key = 0x0054; break; }
			case 0xbc: { key = 0x009e; break; }
			case 0xbd: { key = 0x0069; break; }
			case 0xbe: { key = 0x0036; break; }
			case 0xbf: { key = 0x0029; break; }
			case 0xc0: { key = 0x00f5; break; }
			case 0xc1: { key = 0x008d; break; }
			case 0xc2: { key = 0x00e8; break; }
			case 0xc3: { key = 0x0088; break; }
			case 0xc4: { key = 0x00e3; break; }
			case 0xc5: { key = 0x0041; break; }
			case 0xc6: { key = 0x0083; break; }
			case 0xc7: { key = 0x0032; break; }
			case 0xc8: { key = 0x0085; break; }
			case 0xc9: { key = 0x009b; break; }
			case 0xca: { key = 0x0027; break; }
			case 0xcb: { key = 0x0000; break; }
			case 0xcc: { key = 0x0045; break; }
			case 0xcd: { key = 0x0059; break; }
			case 0xce: { key = 0x0034; break; }
			case 0xcf: { key = 0x0090; break; }
			case 0xd0: { key = 0x0064; break; }
			case 0xd1: { key = 0x0025; break; }
			case 0xd2: { key = 0x0084; break; }
			case 0xd3: { key = 0x00f2; break; }
			case 0xd4: { key = 0x00ff; break; }
			case 0xd5: { key = 0x000f; break; }
			case 0xd6: { key = 0x00ee; break; }
			case 0xd7: { key = 0x0003; break; }
			case 0xd8: { key = 0x0014; break; }
			case 0xd9: { key = 0x00e6; break; }
			case 0xda: { key = 0x000d; break; }
			case 0xdb: { key = 0x0087; break; }
			case 0xdc: { key = 0x00b3; break; }
			case 0xdd: { key = 0x00ca; break; }
			case 0xde: { key = 0x00dc; break; }
			case 0xdf: { key = 0x0022; break; }
			case 0xe0: { key = 0x00df; break; }
			case 0xe1: { key = 0x00d8; break; }
			case 0xe2: { key = 0x00a1; break; }
			case 0xe3: { key = 0x0078; break; }
			case 0xe4: { key = 0x00b5; break; }
			case 0xe5: { key = 0x0017; break; }
			case 0xe6: { key = 0x0066; break; }
			case 0xe7: { key = 0x00cd; break; }
			case 0xe8: { key = 0x0076; break; }
			case 0xe9: { key = 0x006e; break; }
			case 0xea: { key = 0x004f; break; }
			case 0xeb: { key = 0x001d; break; }
			case 0xec: { key = 0x00c7; break; }
			case 0xed: { key = 0x00ae; break; }
			case 0xee: { key = 0x0013; break; }
			case 0xef: { key = 0x005f; break; }
			case 0xf0: { key = 0x0049; break; }
			case 0xf1: { key = 0x000b; break; }
			case 0xf2: { key = 0x00e5; break; }
			case 0xf3: { key = 0x0018; break; }
			case 0xf4: { key = 0x0077; break; }
			case 0xf5: { key = 0x0001; break; }
			case 0xf6: { key = 0x0012; break; }
			case 0xf7: { key = 0x0007; break; }
			case 0xf8: { key = 0x002d; break; }
			case 0xf9: { key = 0x009f; break; }
			case 0xfa: { key = 0x008c; break; }
			case 0xfb: { key = 0x004b; break; }
			case 0xfc: { key = 0x0098; break; }
			case 0xfd: { key = 0x00b8; break; }
			case 0xfe: { key = 0x007f; break; }
			default: { key = 0x007b; break; }
		}
	
		// offset supplies two seeds, its low and high bytes minus the key, wrapped into 0..255:
		// offset 0x1234 with key 0x40 gives 0x34 - 0x40 = -12 → 244 and 0x12 - 0x40 = -46 → 210.
		int clow = offset & 0xFF;
		int chigh = (offset & 0xFFFF) >>> 8;
		int lowKey = clow - key;
		int highKey = chigh - key;
		
		if (lowKey < 0) lowKey += 256;
		if (highKey < 0) highKey += 256;
		
		// Even positions use the low running key and odd positions the high one; each key then
		// becomes the just-decoded char XOR ((key << 5) | (key >>> 3)), masked to 8 bits. For
		// example key 1 and decoded 0x41 give 0x41 ^ 0x20 = 0x61. Only the low byte of each char
		// changes.
		for (int i = 0; i < encoded.length; i++) {
			int modulus = i % 2;
			
			if (modulus == 0) {
				encoded[i] = (char) (encoded[i] ^ lowKey);
				lowKey = (encoded[i] ^ ((lowKey << 5) | (lowKey >>> 3))) & 0xFF;
			} else {
				encoded[i] = (char) (encoded[i] ^ highKey);
				highKey = (encoded[i] ^ ((highKey << 5) | (highKey >>> 3))) & 0xFF;
			}
		}
		result = (new String(encoded)).intern();
		decodedStrings[idx] = result;
		return result;
    }

}
