package com.ixlarel.postermaker.create;

import java.io.Serializable;

/** A thumbnail as a serialized object file. */
public class BitmapDataObject implements Serializable {
}
