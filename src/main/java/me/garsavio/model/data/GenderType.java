/*
 * Integer gender codes: male 1, female 2, unisex 3.
 */
package me.garsavio.model.data;

public class GenderType {
    public static final int UniSex = 3; // 中性
    public static final int Male = 1;
    public static final int Female = 2;
}
