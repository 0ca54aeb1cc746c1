/*
 * Renders rows of strings as a boxed text table. A first pass finds the column count and each
 * column's widest cell. Then each row is written with its cells left-aligned and padded, between
 * separator lines. Null cells print as empty, and short rows get empty cells.
 */
package com.nornera.android.engagement.private_;

/**
 * Formats a title and a table of rows (the first row being the header) as a plain text table, each
 * column padded to its widest cell, for the diagnostics log.
 */
public final class TableFormatter
{
  private TableFormatter()
  {
  }

  public static String format(String title, String[][] table)
  {
    int columns = 0;
    for (String[] row : table)
    {
      // The longest row sets the column count, so rows of uneven length are allowed.
      columns = Math.max(columns, row.length);
    }
    int[] widths = new int[columns];
    for (String[] row : table)
    {
      for (int i = 0; i < row.length; i++)
      {
        widths[i] = Math.max(widths[i], cell(row[i]).length());
      }
    }

    StringBuilder separator = new StringBuilder("+");
    for (int width : widths)
    {
      separator.append(repeat('-', width + 2)).append('+');
    }

    StringBuilder text = new StringBuilder();
    if (title != null)
    {
      text.append(title).append('\n');
    }
    text.append(separator).append('\n');
    for (int r = 0; r < table.length; r++)
    {
      text.append('|');
      for (int i = 0; i < columns; i++)
      {
        String value = i < table[r].length ? cell(table[r][i]) : "";
        // With widths [8, 3], the row {"Name", "OK"} becomes "| Name     | OK  |" and the
        // separator is "+----------+-----+"; each cell has one space of margin on each side.
        text.append(' ').append(value).append(repeat(' ', widths[i] - value.length())).append(" |");
      }
      text.append('\n');
      // The header row is set apart from the requirement rows.
      if (r == 0)
      {
        text.append(separator).append('\n');
      }
    }
    // An empty table has no columns, so the output is the title followed by two "+" lines.
    text.append(separator);
    return text.toString();
  }

  private static String cell(String value)
  {
    return value != null ? value : "";
  }

  private static String repeat(char c, int count)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < count; i++)
    {
      builder.append(c);
    }
    return builder.toString();
  }
}
