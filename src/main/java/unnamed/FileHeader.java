package unnamed;

import java.nio.ByteBuffer;

class FileHeader {
    String signature; // Identificador do arquivo
    int majorVersion; // Versão principal do formato do arquivo
    int minorVersion; // Versão secundária do formato do arquivo
    long indexOffset; // Offset para o índice
    long dataOffset; // Offset para o início dos dados
    long dataSize; // Tamanho dos dados
    int totalLength; // Comprimento total do arquivo
    
    private static final int HEADER_SIZE = 48; // Constantes do cabeçalho
    
    static final boolean assertionsDisabled;
    
    private static final String assertionMessage;
  
    
    static {
String encoded = "";
char[] chars = encoded.toCharArray();
for (int index = 0, length = chars.length; index < length; index++) {
char ch = chars[index];
switch(index % 7) {
case 0: chars[index] = (char) (ch ^ (94 ^ 0x63)); break;
case 1: chars[index] = (char) (ch ^ (89 ^ 0x63)); break;
case 2: chars[index] = (char) (ch ^ (4 ^ 0x63)); break;
case 3: chars[index] = (char) (ch ^ (52 ^ 0x63)); break;
case 4: chars[index] = (char) (ch ^ (18 ^ 0x63)); break;
case 5: chars[index] = (char) (ch ^ (21 ^ 0x63)); break;
default: chars[index] = (char) (ch ^ (87 ^ 0x63)); break;
}
}
assertionMessage = new String(chars).intern();
        
	assertionsDisabled = !HeaderFileUtils.class.desiredAssertionStatus();
    }
    
    FileHeader(byte[] bytes) { // Construtor que recebe um array de bytes que representa o cabeçalho do arquivo
        ByteBuffer buff = ByteBuffer.wrap(bytes);
        buff.order(FormatSettings.BYTE_ORDER); 
        
        final StringBuilder sig = new StringBuilder(8);  // Lê os primeiros 8 bytes como o identificador do arquivo (signature) e os 4 bytes seguintes como a versão principal
        for (int i = 0; i < 8; i++) {
	    sig.append((char) bytes[i]);
        }
        signature = sig.toString();
        majorVersion = buff.getInt(8);
        minorVersion = buff.getInt(12);
        indexOffset = buff.getLong(16);
        dataOffset = buff.getLong(24);
        dataSize = buff.getLong(32);
        final long fileSizeFile = buff.getLong(40); 
        if (!assertionsDisabled && fileSizeFile >= Integer.MAX_VALUE) {
	    throw new AssertionError(assertionMessage);
        }
        totalLength =  (int) fileSizeFile;
    }
		
    public byte[] toBytes() { //Reconstroi o cabeçalho em formato de byte array
        byte[] bytes = new byte[HEADER_SIZE];
	ByteBuffer buff = ByteBuffer.wrap(bytes);
        buff.order(FormatSettings.BYTE_ORDER);
        byte[] sig = signature.getBytes();
        buff.put(sig);
        buff.putInt(majorVersion);
        buff.putInt(minorVersion);
        buff.putLong(indexOffset);
        buff.putLong(dataOffset);
        buff.putLong(dataSize);
        buff.putLong(this.totalLength);
        return bytes;
    }
}
