package com.telneza.dlvmanager.data;

import java.io.Serializable;

/**
 * The user block of createDlvInfo. PickerSet caches it; no screen reads its fields.
 */
public class DataDlvInfoUser implements Serializable {
}
