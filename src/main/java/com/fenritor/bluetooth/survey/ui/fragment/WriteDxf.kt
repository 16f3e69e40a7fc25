package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

import java.io.File
import java.io.FileWriter

// Minimal DXF: empty HEADER/TABLES, then a POINT and a name label (TEXT) per survey point on layer 0.
internal fun writeDxf(file: File, points: List<SurveyPoint>) {
        FileWriter(file).use { writer ->
            writer.write("0\nSECTION\n2\nHEADER\n0\nENDSEC\n")
            writer.write("0\nSECTION\n2\nTABLES\n0\nENDSEC\n")
            writer.write("0\nSECTION\n2\nENTITIES\n")
            for (p in points) {
                // Group 8 is the layer; 10/20/30 are X/Y/Z, with east as X and north as Y.
                writer.write("0\nPOINT\n8\n0\n10\n${p.east}\n20\n${p.north}\n30\n${p.elevation}\n")
                // Label sits on the point, height 1.0, text in group 1.
                writer.write(
                    "0\nTEXT\n8\n0\n10\n${p.east}\n20\n${p.north}\n30\n${p.elevation}\n" +
                            "40\n1.0\n1\n${p.name}\n"
                )
            }
            // Closes ENTITIES; EOF must end the file.
            writer.write("0\nENDSEC\n0\nEOF\n")
        }
    }
