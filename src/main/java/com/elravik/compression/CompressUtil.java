/*
 * Deflates byte arrays and UTF-8 strings with java.util.zip and inflates the bytes back into a
 * string. Each call makes its own Deflater or Inflater and releases it in a finally block. Output
 * is drained 1024 bytes at a time into a growable ByteArrayOutputStream, so the result can be any
 * size.
 */
package com.elravik.compression;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressUtil {
	public static byte[] compress(byte[] input, int offset, int length, int compressionLevel)  
    {  
        // The input length is only a starting capacity; the stream grows when the output is
        // larger, as it can be for data that does not compress.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(length);  
        Deflater compresser = new Deflater();  
          
        try {  
            compresser.setLevel(compressionLevel);   
            compresser.setInput(input, offset, length);
            // finish() marks the input as complete, so finished() turns true once every output
            // byte has been drained; without it the loop below would not end.
            compresser.finish();
            final byte[] buf = new byte[1024];
            while (!compresser.finished()) {
            	int count = compresser.deflate(buf);
            	bos.write(buf, 0, count);
            }
        } finally {  
        	// end() frees the deflater's native memory, and runs even when deflate throws.
        	compresser.end();  
        }  
        
        return bos.toByteArray();
    }  
	
	public static byte[] compressString (String data) throws UnsupportedEncodingException {
		byte[] input = data.getBytes("UTF-8");
		// Uses the zlib-wrapped format of a default Deflater at level 9, which the default
		// Inflater in decompressToString reads back.
		return CompressUtil.compress(input, 0, input.length, Deflater.BEST_COMPRESSION);
	}
	
	public static String decompressToString(byte[] data) throws DataFormatException, UnsupportedEncodingException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);  
        Inflater decompresser = new Inflater();  
          
        try {
            decompresser.setInput(data);
            final byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
            	int count = decompresser.inflate(buf);
            	// Stop when the input is used up before the stream ends
            	if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
            		// Leaves the loop with whatever was inflated so far, rather than spinning
            		// forever on truncated input or input that needs a preset dictionary.
            		break;
            	}
            	bos.write(buf, 0, count);
            }
        } finally {  
        	try {
                decompresser.end();  
        	} catch (Exception exc) {
        		exc.printStackTrace();
        	}            
        }
        
        // Bytes that are not valid UTF-8, such as a character cut off by truncated input, decode
        // to replacement characters rather than throwing.
        return new String(bos.toByteArray(), "UTF-8");
	}
}
