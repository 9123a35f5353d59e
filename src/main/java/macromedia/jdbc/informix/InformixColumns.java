package macromedia.jdbc.informix;

import macromedia.jdbc.base.BaseColumns;

/** The described columns of an Informix statement. */
public class InformixColumns extends BaseColumns
{
}
