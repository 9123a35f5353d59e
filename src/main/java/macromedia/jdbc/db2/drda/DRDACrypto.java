package macromedia.jdbc.db2.drda;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import macromedia.util.UtilDataConversions;
import macromedia.util.UtilTransliterator;

/**
* This class is used to support encryption on drda connections through the
* use of Diffie-Hellman.
*/
public class DRDACrypto
{
  private static String footprint = "$Revision:   1.2.2.0  $";
  private static final byte[] largePrimeBytes = {(byte)0xc6, 0x21, 0x12, (byte)0xd7, 0x3e, (byte)0xe6, 0x13, (byte)0xf0, (byte)0x94, 0x7a, (byte)0xb3, 0x1f, 0x0f, 0x68, 0x46, (byte)0xa1, (byte)0xbf, (byte)0xf5, (byte)0xb3, (byte)0xa4, (byte)0xca, 0x0d, 0x60, (byte)0xbc, 0x1e, 0x4c, 0x7a, 0x0d, (byte)0x8c, 0x16, (byte)0xb3, (byte)0xe3};

  //The prime shared by the server and client to generate their individual public / private keys
  private BigInteger largePrime = new BigInteger(1,largePrimeBytes);

  private static final byte[] generatorBytes = {0x46, (byte)0x90, (byte)0xfa, 0x1f, 0x7b, (byte)0x9e, 
                0x1d, 0x44, 0x42, (byte)0xc8, 0x6c, (byte)0x91, 0x14, 0x60, 0x3f, (byte)0xde, 
                (byte)0xcf, 0x07, 0x1e, (byte)0xdc, (byte)0xec, 0x5f, 0x62, 0x6e, 0x21, (byte)0xe2,
                0x56, (byte)0xae, (byte)0xd9, (byte)0xea, 0x34, (byte)0xe4};
  //The generator the value shared by the server / client to generate their public and private keys
  private BigInteger generator = new BigInteger(1,generatorBytes);
  
  //The public key received from the server, used to generate the shared secret
  public BigInteger serverPublicKey;
  //The client public key generated to send to the server, used by the server to generate a shared session key    
  private BigInteger clientPublicKey;
  //The client private, used by the client to generate the shared session key with the server
  private BigInteger clientPrivateKey;
  //The shared session key used by the client to encrypt/decrypt data with the server
  private BigInteger sharedSecret;
  //The actual bytes created to be used for the DES Key
  private byte[] DESKey;
  //The actual bytes created to be used for the DESInitialization Vector
  private byte[] DESInitVector;
  
  
  //The actual bytes of the server public key
  public byte[] serverPubKeyBytes;
  
  //The Cipher object to be used when encrypting a string
  Cipher encryptCipher;
  //The Cipher object to be used when decrypting a string
  Cipher decryptCipher;
  
  //The IVS needed to init a Cipher object 
  IvParameterSpec initVectorSpec;
  
  //The secret key specification needed  to init a Cipher object
  SecretKeySpec secretkeyspec;
  
  //a reference to the communication object
  private DRDACommunication comm;

  /**
  * Constructor
  * @throws SQLException
  */
  public DRDACrypto(DRDACommunication comm) throws SQLException
  {
    try 
    {
    	this.comm = comm;
      encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); //$NON-NLS-1$
      decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); //$NON-NLS-1$
    }
    catch(SecurityException se)
    {
      throw this.comm.exceptions.getException(se);
    }
    catch(Exception e)
    {
      throw this.comm.exceptions.getException(e);
    }
  } 
  
  
   
  /**
  * Generate the client public key to be sent to the server
  */
  public byte[] getConnectionKey()
  {
    //For diffie-hellman, generate a random number.
    BigInteger tempBigInt = new BigInteger(80, new SecureRandom());
    byte[] clientPrivateBytes = new byte[32];
    
    //Make sure that what we generated has at least 10 bytes
    while (tempBigInt.toByteArray().length < 10)
      tempBigInt = new BigInteger(80, new SecureRandom());
    
    //Only set the last 10 bytes starting at 22
    System.arraycopy(tempBigInt.toByteArray(),0,clientPrivateBytes,22,10);
    
    //our client private key
    clientPrivateKey = new BigInteger(1,clientPrivateBytes);
    
    //Diffie-Hellman operation, g^x (mod m) where g is base, x is power, and m mods the solution
    //Our public "key"
    clientPublicKey = generator.modPow(clientPrivateKey, largePrime);
    
    return getKeyBytes(clientPublicKey);
  }
  
  
  /**
  * Generate the shared session key from the server public key.
  * @return a byte array representation of the shared session key
  */
  public byte[] getSharedSessionKey()
  {
    //Diffie-Hellman operation
    //Shared session key = y(s)^x(c) (mod m)
    serverPublicKey = new BigInteger(1,serverPubKeyBytes);
         
    sharedSecret = serverPublicKey.modPow(clientPrivateKey,largePrime);
    
    return getKeyBytes(sharedSecret); 
  }
  
  
  /**
  * sharedSecretBytes will be 32 bytes long where the first 12 bytes need
  * to be discarded.  The next 8 bytes are used to generate 
  * the DES key
  * @param sharedSecretBytes  we get the middle 8 bytes used for our DESKey
  * @return 8 bytes made from the shared secretbytes
  */
  public byte[] deriveDESKey(byte[] sharedSecretBytes)
  {
    byte[] desKey = new byte[8];
    byte tempByte;
    
    for (int i = 0; i < 8; i++)
    {
      //Discard the 12 pad bytes
      tempByte = sharedSecretBytes[i + 12];

      //Count the set bits among the 7 high order bits by shifting left
      int evenOddCount = 0;

      for (int j = 0; j < 7; j++)
      {
        //Mask all the bits except for the high order bit
        if ((byte)(tempByte & 0x80) == (byte)0x80)
          //Increment flag if the high order bit is 1
          evenOddCount += 1;
        
        tempByte <<= 1;
      }
        
      //Generate the odd parity bit from the count
      if ((evenOddCount & 1) == 1)
      {
        //Odd number of set bits equals a 0 parity bit
        desKey[i] = (byte)sharedSecretBytes[i + 12];
        //Set the parity bit to 0
        desKey[i] = (byte)(desKey[i] & ~1 );
      }
      else
        //Even number of set bits equals a 1 parity bit
        desKey[i] = (byte)(((byte)(sharedSecretBytes[i + 12] & ~1)) | 1 );
    }
    
    DESKey = desKey;
    secretkeyspec = new SecretKeySpec(DESKey,"DES"); //$NON-NLS-1$
    return DESKey;
  }
  
  
  
  /**
  * Use our shared bytes to generate our 8 Byte Initialization Vector to be 
  * used to DES Encrypt data
  * @param sharedBytes
  * @return the 8 byte initialization vector
  */
  public byte[] deriveDESInitVector(byte[] sharedBytes)
  {
    byte[] initVector = new byte[8];
    int shortKeyLen = 8;
    int sharedBytesLen = sharedBytes.length;
    
    //Our shared initialization bytes will start at x/2 - 4 where 
    //x is the shared key length.  This will give the 8 bytes for our IV

    if (sharedBytesLen < 8)
    { 
      for (int i = 0; i < shortKeyLen; i++)
      { 
        if (i <= sharedBytesLen - 1)
          initVector[i] = sharedBytes[i];
        else
          initVector[i] = 0;
      }
    } 
    else 
    {
      int startAt = sharedBytesLen / 2 - 4;
      
      for (int i = 0; i < shortKeyLen; i++)
        initVector[i] = sharedBytes[i + startAt];
    }
    
    DESInitVector = initVector;
    initVectorSpec = new IvParameterSpec(DESInitVector);
   
    return DESInitVector;
  }
  
  
  /**
  * We DES Encrypt a string and return it in an array
  * @param clearText
  * @return the actual bytes of the encrypted string
  */
  public byte[] DES_Encrypt(String clearText, UtilTransliterator DRDACCSTransliterator) throws SQLException
  {
    try
    {
      //Encode this with the given transliterator
      byte[] encryptedText = DRDACCSTransliterator.encode(clearText);
      encryptCipher.init(Cipher.ENCRYPT_MODE, secretkeyspec, initVectorSpec);
      encryptedText = encryptCipher.doFinal(encryptedText);
      return encryptedText;

    }
    catch(Exception e)
    {
      //Fail to encrypt 
      throw this.comm.exceptions.getException(7107);
    }
  } 
  
  
  /**
  * We decrypt a DES Encrypted byte array and return a String representation
  * of it
  * @param encryptedText
  * @return the string representation of the decrypted text
  */
  public String DES_Decrypt(byte[] encryptedText, UtilTransliterator DRDACCSTransliterator) throws SQLException
  {
    try
    {
      decryptCipher.init(Cipher.DECRYPT_MODE, secretkeyspec, initVectorSpec);
      byte[] texttodecode = decryptCipher.doFinal(encryptedText);
      UtilTransliterator decryptionTranslator = DRDACCSTransliterator;
      return decryptionTranslator.decode(texttodecode, 0, texttodecode.length);
    }
    catch (Exception e)
    { 
      //Fail to decrypt 
      throw this.comm.exceptions.getException(7107);
    }
  }
  
  
  /**
  * Returns a string representation of the byte array with two digit hex numbers 
  *
  */
  private String printBytes(byte[] encrypted)
  {
  
  StringBuffer buf = new StringBuffer();
  
  buf.append("["); //$NON-NLS-1$
    
    for (int i = 0; i < encrypted.length; i++)
    { 
      buf.append(UtilDataConversions.byteToHex(encrypted[i]));
      if (i != (encrypted.length-1))
        buf.append(", ");  //$NON-NLS-1$
     }
    buf.append("]"); //$NON-NLS-1$	
    return buf.toString();
  } 
  
  
  /**
  * returns a byte array that represents the biginteger passed in
  * @param keyValue 
  * @return keyValue as a byte array
  */
  private byte[] getKeyBytes(BigInteger keyValue)
  {
    //Key bytes will be 32 bytes... although the generated
    //key may be larger than 32 bytes
    byte[] keyBytes = new byte[32];

    //Check if an additional sign byte was added
    if (keyValue.toByteArray().length > 32 && (keyValue.toByteArray())[0] == 0)
    {
      //Get the last 32 bytes out of this array 
      System.arraycopy(keyValue.toByteArray(), 1, keyBytes , 0, 32);
    }
    else 
      System.arraycopy(keyValue.toByteArray(), 0, keyBytes, 32 - keyValue.toByteArray().length, keyValue.toByteArray().length);
    
    return keyBytes;
  }


}
