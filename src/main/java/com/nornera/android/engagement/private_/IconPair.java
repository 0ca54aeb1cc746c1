/*
 * Holds an icon bitmap and an optional image bitmap as one value with field-by-field equality. The
 * nested builder collects both and checks the icon before constructing, while the public
 * constructor accepts either as null.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;

import com.nornera.android.core.util.Validator;

public class IconPair
{
  private final Bitmap icon;
  private final Bitmap image;

  public IconPair(Bitmap icon, Bitmap image)
  {
    this.icon = icon;
    this.image = image;
  }

  public Bitmap getIcon()
  {
    return icon;
  }

  public Bitmap getImage()
  {
    return image;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    IconPair iconPair = (IconPair) o;

    // Null-aware comparison: two null icons count as equal, and a null never matches a non-null.
    // The image gets the same treatment on the return line.
    if (icon != null ? !icon.equals(iconPair.icon) : iconPair.icon != null)
    {
      return false;
    }
    return image != null ? image.equals(iconPair.image) : iconPair.image == null;

  }

  @Override
  public int hashCode()
  {
    int result = icon != null ? icon.hashCode() : 0;
    result = 31 * result + (image != null ? image.hashCode() : 0);
    return result;
  }

  public static class IconPairBuilder
  {
    private Bitmap icon;
    private Bitmap image;

    public void setIcon(Bitmap icon)
    {
      this.icon = icon;
    }

    public void setImage(Bitmap image)
    {
      this.image = image;
    }

    public IconPair build()
    {
      Validator.notNull(icon, "Icon");
      return new IconPair(this.icon, this.image);
    }
  }
}
