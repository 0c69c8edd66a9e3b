// Stand-in for PlayerAnimator's dev.kosmx.playerAnim.api.TransformType: only the members this mod calls.
package dev.kosmx.playerAnim.api;

public enum TransformType {
    POSITION,
    ROTATION,
    BEND
}
