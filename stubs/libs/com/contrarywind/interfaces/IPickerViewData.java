// Stand-in for Android-PickerView's wheel data interface (com.contrarywind): a small working replacement written from this app's callers.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
