// Stand-in for Minecraft's net.minecraft.world.food.FoodProperties: only the members this mod calls.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;

    FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        /**
         * No builder method sets this flag, so built food always has it false.
         */
        private boolean canAlwaysEat;

        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public FoodProperties m_38767_() {
            return new FoodProperties(this.nutrition, this.saturationModifier, this.canAlwaysEat);
        }
    }
}
