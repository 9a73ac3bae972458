package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.SimpleVector;

/**
 * Some kind of fixed UUID for an entity in a level, based on its position
 * and source.
 */
public class UniqueEntityCode {

    private SimpleVector pos = new SimpleVector();
    private int source = 0;

    public UniqueEntityCode(SimpleVector pos, int source) {
        this.pos.set(pos);
        this.source = source;
    }

    public UniqueEntityCode(Entity entity) {
        pos.set(entity.getPosition());
        source = entity.getSource();
    }

    /**
     * Determines if this object code is equal to another one
     */
    @Override
    public boolean equals(Object obj) {

        // Equality uses source and the x and z coordinates only; height is ignored.
        if (obj instanceof UniqueEntityCode) {
            UniqueEntityCode codeToCompare = (UniqueEntityCode) obj;

            SimpleVector pos = codeToCompare.pos;

            if ((codeToCompare.source == source)
                    && (pos.x == this.pos.x) && (pos.z == this.pos.z)) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * Hashcode based on the source and the position, consistent with equals
     */
    public int hashCode() {

        // Built from the same fields as equals, so equal codes hash equally. Example: source 3, x
        // 10.5, z 20.2 gives (int)33.7 = 33.
        return (int)(source + pos.x + pos.z);
    }

    public String toString() {
        return pos.toString() + "/" + source;
    }
}
