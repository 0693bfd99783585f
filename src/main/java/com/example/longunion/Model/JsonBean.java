/*
 * One province for a picker view: the province name plus its cities, each city having a name and a
 * list of district names. The province name is what the picker shows.
 */
package com.example.longunion.Model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * assets/province.json 的省份数据：省名、城市（城市名、区县）。
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    /**
     * The picker library calls this to get the label for each province row, so the name is what
     * the user sees.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * Second level of the picker data: city name, with its districts as plain strings for the
     * third level.
     */
    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
