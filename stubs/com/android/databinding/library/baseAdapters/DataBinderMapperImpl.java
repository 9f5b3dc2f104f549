/*
 * Stand-in for the data binding adapters library's generated
 * com.android.databinding.library.baseAdapters.DataBinderMapperImpl. That library has no layouts
 * of its own, so its mapper answers for none (DataBinderMapper's null and 0) and depends on no
 * other module.
 */
package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
