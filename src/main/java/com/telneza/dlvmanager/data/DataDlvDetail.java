package com.telneza.dlvmanager.data;

import java.io.Serializable;

/**
 * One line of a full order. The order screens read none of its fields yet.
 */
public class DataDlvDetail implements Serializable {
}
