package de.teldafen.app.app

/** Load state shared by all data-backed screens. */
sealed interface Load<out T> {
    /**
     * Nothing plus out variance lets Loading and Error serve any Load<T>.
     */
    data object Loading : Load<Nothing>
    data class Error(val message: String) : Load<Nothing>
    data class Data<T>(val value: T) : Load<T>
}
