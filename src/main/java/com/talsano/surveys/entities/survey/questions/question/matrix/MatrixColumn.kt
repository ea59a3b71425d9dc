/*
 * A matrix column that is parcelled through serialization. Columns are equal by id and name, so
 * columns from separate parses compare equal.
 */
package com.talsano.surveys.entities.survey.questions.question.matrix

import com.talsano.surveys.entities.SerializableParcelable

class MatrixColumn(val id: Long, val name: String) : SerializableParcelable() {
    /**
     * Compares by value so that columns work as keys and in lists. hashCode uses the same two
     * fields.
     */
    override fun equals(other: Any?) = other is MatrixColumn && other.id == id && other.name == name

    override fun hashCode() = 31 * id.hashCode() + name.hashCode()

    companion object {
        @JvmField
        val CREATOR = SerializableParcelable.Creator(MatrixColumn::class.java)
    }
}
