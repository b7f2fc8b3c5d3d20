/*
 * Kotlin function type with one handle method taking seven Object arguments, named as change flags
 * for home and office address fields, and returning an Object.
 */
package app.functions;

public interface SeptHandler extends kotlin.Function {
    Object handle(
            Object isHomeAddressChanged,
            Object isOfficeAddressChanged,
            Object isHomeCityChanged,
            Object isOfficeCityChanged,
            Object isHomeStreetNameChanged,
            Object isOfficeStreetNameChanged,
            Object isHomeStreetNumChanged);
}
