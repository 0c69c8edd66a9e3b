package com.miravio.jja.jujutsu.body;

/**
 * 客户端请求进入部位体术界面。
 */
public record JjaPartHealthOpenMessage() {
}
