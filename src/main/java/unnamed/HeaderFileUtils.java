package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class HeaderFileUtils {
    
    private static final int CRC_POLYNOMIAL = 0x1EDC6F41;
    private static final int CHECKSUM_SIZE = 4;
    
    private static final String accessMode;
  
    
    static {
String encoded = "";
char[] chars = encoded.toCharArray();
for (int index = 0, length = chars.length; index < length; index++) {
char ch = chars[index];
switch(index % 7) {
case 0: chars[index] = (char) (ch ^ (109 ^ 0x3f)); break;
case 1: chars[index] = (char) (ch ^ (75 ^ 0x3f)); break;
case 2: chars[index] = (char) (ch ^ (101 ^ 0x3f)); break;
case 3: chars[index] = (char) (ch ^ (88 ^ 0x3f)); break;
case 4: chars[index] = (char) (ch ^ (114 ^ 0x3f)); break;
case 5: chars[index] = (char) (ch ^ (121 ^ 0x3f)); break;
default: chars[index] = (char) (ch ^ (34 ^ 0x3f)); break;
}
}
accessMode = new String(chars).intern();
        
	CRC_TABLE = buildCrcTable(CRC_POLYNOMIAL); // Pré-calcula uma tabela CRC para otimizar o cálculo de checksum
    }
    
    static final int CRC_TABLE[];
    
    static Document parseXml(byte[] data) {
	ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	Document doc = null;
        try {
	    // Desativa entidades externas e DTDs externos
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    dbf.setExpandEntityReferences(false);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    doc = db.parse(stream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
	    Log.LOGGER.error(Log.describe(e));
        }
        return doc;
    }
    
    static FileHeader readHeader(final File file) throws IOException, FileNotFoundException {
	byte[] data = new byte[48]; // Cria um array de bytes com o tamanho do cabeçalho e lê os primeiros 48 bytes do arquivo
	try (FileInputStream fis = new FileInputStream(file)) {
	    fis.read(data);
	    return new FileHeader(data); // Cria e retorna uma nova instância de FileHeader com os dados lidos
	}
    }
    
    static byte[] readFileBytes(File file, FileHeader header) throws IOException, FileNotFoundException{
	if (header.dataSize < 0 || header.dataSize > file.length()) {
	    throw new IOException("Invalid data size: " + header.dataSize);
	}
	return readRange(file, header, header.dataOffset, (int) header.dataSize);
    }
    
    private static byte[] readRange(final File file, final FileHeader header, long offset, final int size) throws IOException, FileNotFoundException {
	if (size < 0 || size > file.length()) {
	    throw new IOException("Invalid data size: " + size);
	}
	if (offset < 0) {
	    throw new IOException("Invalid data offset: " + offset);
	}
        byte[] buffer = new byte[size];
	try (SeekableInputStream in = new SeekableInputStream(file, header.totalLength)) {
	    in.seek(offset);    // Move a posição da leitura para o offset especificado e lê os dados
	    in.read(buffer);
	}
	return buffer;
    }

    public static long blockAdjustedOffset(long offset, final long blockSize) {
        long fullBlocks = offset / blockSize;
        return (offset - fullBlocks * blockSize) + fullBlocks * (blockSize + CHECKSUM_SIZE);
    }
    
    public static long toDataOffset(long d, long base, int blockLen) {
	int dataBlockLen = blockLen - CHECKSUM_SIZE;
	long fullBlocks = d / blockLen;
	return blockAdjustedOffset(((d - fullBlocks * blockLen) + (fullBlocks * dataBlockLen) + base), dataBlockLen);
    }
	
    static int[] buildCrcTable(int polynomial) {
        int[] table = new int[256];
	//  Para cada byte possível (0 a 255), calcule o valor CRC correspondente
	for (int i = 0; i < 256; i++) {
	    int crc = i << 24;
			
	    //  Simule a divisão polinomial para cada deslocamento de bit (8 bits)
	    for (int j= 0; j < 8; j++) {
		boolean isMsbSet = (crc & 0x80000000) != 0;
		// Desloca o CRC para a esquerda em 1 bit
		crc <<= 1;
		// Se o bit mais significativo (MSB) era 1, aplica o polinômio
		if (isMsbSet) {
		    crc ^= polynomial;			
		}
            }
            table[i] = crc;
        }
        return table;
    }
	
    static int crc32(byte[] data) {
        return computeCrc(data, CRC_TABLE); 
    }
    
    
    
    static int computeCrc(byte[] data, int[] crcTable) {
        int crc = 0xFFFFFFFF; // Inicializa o CRC com todos os bits em 1

	for (byte b : data) {
            // Inverte os bits do byte
	    int currentByte = reverseByte(b);
	    // XOR o byte invertido com os 8 bits mais altos do CRC atual
	    currentByte <<= 24;
	    currentByte ^= crc;
	    // Aplica a tabela CRC para atualizar o CRC
	    crc = (currentByte << 8) ^ crcTable[(currentByte >> 24) & 0xFF];
	}
	crc = ~reverseBits(crc); // Finaliza o CRC invertendo a ordem dos bits e complementando
	return crc;
    }
	
	
		
    static byte reverseByte(byte b) {
	// Inicializa o byte resultante como 0 (nenhum bit definido)
	byte result = 0;
	// Itera sobre os 8 bits do byte original
	for (int i = 0; i < 8; i++) {
        // Verifica se o i-ésimo bit do byte original está definido
	    if ((b & (1 << i)) != 0) {
            // Se o bit estiver definido, define o bit correspondente no byte invertido
            // O bit menos significativo (LSB) de b se torna o mais significativo (MSB) de result
            result |= (0x80 >>> i); // Aqui, 0x80 é o bit mais significativo em um byte (10000000)

	    }
	}	
        return result;
    }
	
		
    static int reverseBits(int n) {
        int result = 0;
        for (int i = 0; i < 32; i++) { // 32 bits em um inteiro
	    if ((n & (1 << i)) != 0) {
		result |= (0x80000000 >>> i); // Bit i passa para a posição 31 - i
	    }
	}
	return result;
    }
    
    
    public static void writeChecksum(File file, FileHeader fileHeader) throws IOException{
	try (RandomAccessFile raf = new RandomAccessFile(file, accessMode)) {
	    raf.seek(0);

            long dataLength = (long) fileHeader.totalLength - CHECKSUM_SIZE;
            if (dataLength < 0 || dataLength > raf.length()) {
                throw new IOException("Invalid total length: " + fileHeader.totalLength);
            }
            byte[] arrayData = new byte[(int) dataLength]; // Reserva espaço para os dados, excluindo os bytes do checksum
            raf.read(arrayData);

            // Volta ao início do arquivo para sobrescrever o cabeçalho
            raf.seek(0);
            byte[] headerBytes = fileHeader.toBytes(); // Converte o cabeçalho para bytes
            if (headerBytes.length > arrayData.length) {
                throw new IOException("Invalid total length: " + fileHeader.totalLength);
            }
             // Substitui os primeiros 48 bytes dos dados pelo cabeçalho atualizado

            for (int i = 0; i < headerBytes.length; i++) {
		arrayData[i] = headerBytes[i];
            }

        // Escreve os dados (sem o checksum antigo)
            raf.write(arrayData);
        
        // Calcula o novo checksum usando os dados atuais
	    int crc = crc32(arrayData);
            
        // Escreve o valor do CRC como 4 bytes logo após os dados
	    raf.writeByte(crc >> 24);
	    raf.writeByte(crc >> 16);
	    raf.writeByte(crc >> 8);
	    raf.writeByte(crc >> 0);
	}
    }
    
}
