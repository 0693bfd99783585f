package com.example.longunion.Utils;

/**
 * AES工具：CustomApplication 启动时创建它，此外不调用任何成员。
 */
public class AESUtils {
}
