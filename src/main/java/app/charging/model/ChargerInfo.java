package app.charging.model;

/**
 * Charger details of a station; ChargingStation holds one and reads nothing from it yet.
 */
public class ChargerInfo {
}
