/*
 * Keeps a reusable pool of OracleInternalParameter objects. getAvailableParameter hands out the
 * next slot and grows the array by five when it is full. reset only rewinds the count, so later
 * calls reuse the same objects instead of allocating new ones.
 */
package macromedia.jdbc.oracle;

public class OracleInternalParameterSet
{
  private static String footprint =
    "$Revision:   1.3.1.1  $";

  /**
   * Only the first m_numParams entries are in use; slots past that may still hold objects from
   * before the last reset.
   */
  public OracleInternalParameter[] paramSet = null;

  private int m_numParams;
  private int m_maxParamNum;

  static final int PARAM_ELEMENT_GROWTH_SIZE = 5;

  public void reset()
  {
    m_numParams = 0;
  }

  public OracleInternalParameter getAvailableParameter()
  {
    OracleInternalParameter parameter;

    if (paramSet == null)
    {
      paramSet = new OracleInternalParameter[PARAM_ELEMENT_GROWTH_SIZE];
      parameter = new OracleInternalParameter();
    }
    else if (m_numParams >= paramSet.length)
    {
      growParamArray();
      parameter = new OracleInternalParameter();
    }
    else
    {
      // A slot reused after reset keeps its old object, and only m_baseParameter is cleared below.
      parameter = paramSet[m_numParams];
      if (parameter == null)
      {
        // this parameter element doesn't exist, so create it
        parameter = new OracleInternalParameter();
      }
      else
      {
        //this needs to be reset
        parameter.m_baseParameter = null;
      }
    }

    paramSet[m_numParams++] = parameter;

    return parameter;
  }

  public boolean isEmpty()
  {
    if((paramSet != null) && (m_numParams != 0))
      return false;
    else
      return true;
  }

  public void growParamArray()
  {
    if (paramSet == null)
    {
      paramSet = new OracleInternalParameter[PARAM_ELEMENT_GROWTH_SIZE];
    }
    else
    {
      // The new size is m_numParams + 5, so 5 in use grows to 10; only the used slots are copied.
      OracleInternalParameter[] temp =
        new OracleInternalParameter[m_numParams + PARAM_ELEMENT_GROWTH_SIZE];

      for (int i = 0; i < m_numParams; i++)
        temp[i] = paramSet[i];

      paramSet = temp;
    }
  }

  // getter for m_numParams variable
  public int getNumParams()
  {
    if (paramSet == null)
      return 0;
    else
      return m_numParams;
  }
}
