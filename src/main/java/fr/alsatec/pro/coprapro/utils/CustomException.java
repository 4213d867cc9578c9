/*
 * Checked exception carrying a user-facing message; the constants hold the French texts thrown by
 * the auth checks.
 */
package fr.alsatec.pro.coprapro.utils;

public class CustomException extends Exception {

    public static final String CHECK_AUTH_ERROR = "Votre mot de passe à changé, merci de vous connecter à nouveau.";
    public static final String AUTH_ERROR = "Connexion refusée, login ou mot de passe incorrect.";

    public CustomException(String message) {
        super(message);
    }
}
