package com.nornera.android.core.util;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.SerializationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Assists in serializing and deserializing POJOs that implement the Serializable interface.
 */
public final class SerializationUtils {

  private static final String TAG = LogTags.getTag(SerializationUtils.class);

  /**
   * SerializationUtils instances should NOT be constructed in standard programming. Instead, the
   * static methods on this class should be used.
   */
  private SerializationUtils() { }

  /**
   * This implementation closes {@code os} after writing is complete, which may not be ideal based
   * on the intent for the {@code os}
   *
   * @param obj The object to serialize
   * @param os The stream to serialize to
   *
   * @throws SerializationException on IOExceptions
   */
  private static void writeObject(Serializable obj, OutputStream os)
      throws SerializationException {
    // A null stream is rejected up front. readObject below throws IllegalArgumentException in that
    // case instead.
    if (os == null) {
      throw new SerializationException("The OutputStream must not be null");
    }

    ObjectOutputStream out = null;
    try {
      // The stream is closed in the finally block, and that close also closes os.
      out = new ObjectOutputStream(os);
      out.writeObject(obj);

    } catch (IOException ex) {
      // If obj is null here, the message building throws a NullPointerException instead.
      throw new SerializationException(obj.getClass().getSimpleName() + " serialization has " +
          "failed", ex);
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException ex) {
        // ignore close exception
      }
    }
  }

  /**
   * Serializes an object into a byte array and returns that array
   *
   * @param obj The object to serialize
   *
   * @return Returns the byte array representing the object
   *
   * @throws SerializationException When serialization fails.
   */
  public static byte[] serialize(Serializable obj)
      throws SerializationException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
    writeObject(obj, baos);
    return baos.toByteArray();
  }

  /**
   * Reads a serialized object from an inputstream
   *
   * @param inputStream The stream to read from
   * @param <T> The object type
   *
   * @return The deserialized object
   *
   * @throws SerializationException When deserialization fails.
   */
  @SuppressWarnings("unchecked") private static <T> T readObject(final InputStream inputStream)
      throws SerializationException {
    if (inputStream == null) {
      throw new IllegalArgumentException("The InputStream must not be null");
    }

    ObjectInputStream in = null;
    try {
      // stream closed in the finally
      in = new ObjectInputStream(inputStream);
      // The unchecked cast only fails where the caller uses the result. A ClassCastException is
      // caught here only if thrown inside readObject.
      return (T) in.readObject();

    } catch (ClassCastException | IOException | ClassNotFoundException ex) {
      // The cause is appended to the message rather than chained.
      throw new SerializationException("Object serialization has failed" + ex);

    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ex) {
        // ignore close exception
      }
    }
  }

  /**
   * Reads a serialized object from a byte[]
   *
   * @param objectData Bytes representing the serialized object
   * @param <T> The object type
   *
   * @return The deserialized object
   *
   * @throws SerializationException When deserialization fails.
   */
  public static <T> T deserialize(byte[] objectData)
      throws SerializationException {
    if (objectData == null) {
      throw new IllegalArgumentException("The byte[] must not be null");
    }
    // The explicit type witness carries the caller's T through to readObject.
    return SerializationUtils.<T>readObject(new ByteArrayInputStream(objectData));
  }
}
