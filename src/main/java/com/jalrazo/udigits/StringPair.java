package com.jalrazo.udigits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A collection of two text strings, a key and a value.
 */
public final class StringPair 
{
  private String key;
  private String value;

  /**
   * Constructs a key/value pair.
   */
  public StringPair(String key, String value)
  {
    this.key = key;
    this.value = value;
  }

  /**
   * Getter for the field <var>key</var>.
   * @return Returns the key.
   */
  public final String getKey() 
  {
    return key;
  }

  /**
   * Getter for the field <var>value</var>.
   * @return Returns the value.
   */
  public final String getValue() 
  {
    return value;
  }

  /**
   * Parses the key/value pair from a byte array.
   * @return The parsed key/value pair, or null if the data can not be read.
   */
  public static StringPair fromBytes(byte[] data)
  {
    DataInputStream dataIn = null;
    ByteArrayInputStream bais = null;

    try
    {
      bais = new ByteArrayInputStream(data);
      dataIn = new DataInputStream(bais);
  
      String key = dataIn.readUTF();
      String value = dataIn.readUTF();

      dataIn.close();
      bais.close();

      return new StringPair(key, value);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Encodes the key/value pair to a byte array.
   * @return Byte representation of this key/value pair, or null on failure.
   */
  public final byte[] toBytes()
  {
    DataOutputStream dataOut = null;
    ByteArrayOutputStream baos = null;

    byte[] bytes;

    try
    {
      baos = new ByteArrayOutputStream();
      dataOut = new DataOutputStream(baos);
      
      dataOut.writeUTF(key);
      dataOut.writeUTF(value);
      dataOut.flush();

      bytes = baos.toByteArray();

      dataOut.close();
      baos.close();
    }
    catch (Exception e)
    {
      bytes = null;
    }

    return bytes;
  }

}
