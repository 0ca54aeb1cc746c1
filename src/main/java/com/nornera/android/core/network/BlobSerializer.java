/*
 * Converts byte arrays to and from hex text, and turns Serializable objects into bytes and back
 * through Java object streams. The methods are independent static helpers; serialize followed by
 * toHex carries an object as text, and fromHex followed by deserialize restores it.
 */
package com.nornera.android.core.network;

import com.nornera.android.core.log.LogTags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * A basic serializer/deserializer for blobs.
 */
public class BlobSerializer
{

  private static final String TAG = LogTags.getTag(BlobSerializer.class);

  public static String toHex(byte[] values)
  {
    // Two hex characters per byte, so the builder never needs to grow.
    StringBuilder buffer = new StringBuilder(values.length * 2);
    for (byte b : values)
    {
      // Integer.toHexString sign-extends negative bytes, so (byte) 0xAB gives "ffffffab" and the
      // last two characters "ab" are kept; a value below 16, such as 5, gives "5" and gets a
      // leading zero.
      String hex = Integer.toHexString(b);
      if (hex.length() == 1)
      {
        buffer.append("0");
      }
      else if (hex.length() == 8)
      {
        hex = hex.substring(6);
      }
      buffer.append(hex);
    }
    return buffer.toString().toLowerCase(Locale.getDefault());
  }

  public static byte[] fromHex(String hexValue)
  {
    // One byte per two hex digits; "0aff" yields a 2-byte array.
    byte[] bytes = new byte[(hexValue.length() + 1) / 2];
    int index = 0;
    int byteIndex = 0;
    while (index < hexValue.length())
    {
      String s = hexValue.substring(index, index += 2);
      // Two hex digits parse to 0..255, and the cast keeps the low 8 bits, so "ff" is stored as
      // -1.
      bytes[byteIndex++] = (byte) Integer.parseInt(s, 16);
    }
    return bytes;
  }

  public static byte[] serialize(Object object) throws IOException
  {
    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    ObjectOutput objectOutput = null;
    try
    {
      objectOutput = new ObjectOutputStream(byteOutputStream);
      objectOutput.writeObject(object);
      return byteOutputStream.toByteArray();
    }
    finally
    {
      // Close failures are swallowed so they cannot replace the returned bytes or an exception
      // already thrown by writeObject.
      if (objectOutput != null)
      {
        try
        {
          objectOutput.close();
        }
        catch (IOException ignore)
        {
        }
      }
    }
  }

  /**
   * Reads the object from a serialized byte array
   */
  public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException
  {
    ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
    ObjectInput objectInputStream = null;
    try
    {
      objectInputStream = new ObjectInputStream(byteInputStream);
      // Returns the first object in the stream; ClassNotFoundException propagates when its class
      // cannot be loaded.
      return objectInputStream.readObject();
    }
    finally
    {
      if (objectInputStream != null)
      {
        try
        {
          objectInputStream.close();
        }
        catch (IOException ignore)
        {
        }
      }
    }
  }
}
