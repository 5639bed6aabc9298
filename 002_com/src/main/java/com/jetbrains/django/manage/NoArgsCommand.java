package com.jetbrains.django.manage;

/**
 * Corresponds to command which takes no arguments
 */
public class NoArgsCommand extends BaseCommand {
    /**
     * Passes command and help unchanged to BaseCommand and adds no behaviour.
     */
    public NoArgsCommand(String command, String help) {
        super(command, help);
    }
}
