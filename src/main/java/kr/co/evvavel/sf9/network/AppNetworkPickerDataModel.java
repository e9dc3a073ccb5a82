/*
 * Carries picker data as a bean: an int error code, a node name, a flat list of labels and a list
 * of two-dimensional string tables. Each getter and setter passes the same list object straight
 * through.
 */
package kr.co.evvavel.sf9.network;

import java.util.ArrayList;

/**
 * 콘서트 Picker 데이터 모델 클래스
 */
public class AppNetworkPickerDataModel {

    // error code
    public int error_code;
    public String nodename;
    // 1차원
    public ArrayList<String> picker_label;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getNodename() {
        return nodename;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    public ArrayList<String> getPicker_label() {
        return picker_label;
    }

    public void setPicker_label(ArrayList<String> picker_label) {
        this.picker_label = picker_label;
    }

    public ArrayList<String[][]> getPicker_matrix() {
        return picker_matrix;
    }

    public void setPicker_matrix(ArrayList<String[][]> picker_matrix) {
        this.picker_matrix = picker_matrix;
    }

    @Override
    public String toString() {
        return "AppNetworkPickerDataModel{" +
                "error_code=" + error_code +
                ", nodename='" + nodename + '\'' +
                ", picker_label=" + picker_label +
                ", picker_matrix=" + picker_matrix +
                '}';
    }

    /**
     * Declared after toString but still an ordinary instance field, null until set; toString
     * prints each String[][] by its identity hash, not by its cells.
     */
    public ArrayList<String[][]> picker_matrix;


} // ============ Class 끝 =================
