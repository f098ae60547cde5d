/*
 * Plain holder for one horse. Its stats, bet count and win rate are all kept as strings, with no
 * parsing or checks here.
 */
package com.obritor.paipaidianjoy;

/**
 * One horse of the current race, as RaceHorseList_A reads it from getCurRaceHorse.
 */
final class Horse {
    private RaceHorseList_A owner;

    String horseId;
    String name;
    String physique;
    String power;
    String agile;
    String exploderate;
    String betCount;
    String winRate;

    Horse(RaceHorseList_A owner) {
        this.owner = owner;
    }
}
