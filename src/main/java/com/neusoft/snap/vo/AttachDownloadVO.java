/*
 * Serializable type with no fields; its instances carry no data.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class AttachDownloadVO implements Serializable {
}
