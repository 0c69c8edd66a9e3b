package com.miravio.jja.jujutsu.body;

/**
 * 客户端请求重新分配自己的部位HP。
 */
public record JjaRedistributePartHealthMessage() {
}
