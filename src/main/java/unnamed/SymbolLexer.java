/*
 * Splits a SourceBuffer into Tokens whose kinds index tokenNames: keywords, one- and two-character
 * operators, kinds 1 and 2 that are kept aside, and kinds 47 to 49 that take their text from the
 * source. readToken calls scanToken once per token. scanToken either accepts a fixed operator,
 * narrows a bit set of keyword kinds letter by letter through scanOperator and the matchPrefix
 * methods, or runs the nextToken state machine. Each path records its best match in lastToken and
 * lastMatch and returns how many characters it read, and readToken pushes back the surplus.
 */
package unnamed;

import java.io.IOException;

public final  class SymbolLexer implements TokenSource{
    
    /**
     * Read only for characters above 127 in the comment-body state 2: the top two bits of the
     * character's low byte select a word, and its low six bits select a bit in that word.
     */
    public  static final long[] tokenMask = {0x0L,0x0L,0xffffffffffffffffL,0xffffffffffffffffL,};
    /**
     * States pushed together by pushRange and markRange for indexes 0 to 2, that is states 2, 3
     * and 5, which carry the body and the end of a kind 2 token.
     */
    public  static final int[]  tokenKinds= {2,3,5,};

    /**
     * Fixed text of each kind, indexed by kind; kind 0 marks end of input, and a null entry makes
     * makeToken copy the text from the source, as for kinds 1, 2 and 47 to 49.
     */
    public  static final String[] tokenNames={
        "",null,null,"body","process","local","external","int","chan","clock","const",
        "urgent","init","state","trans","commit","guard","sync","assign","system",
        "import","from",":=","<","<=","(",")","?","!",",",";","{","}","/",".","=",
        "[","]","+","*","-","->",":","!=","==",">=",">",null,null,null
    };
    
    /**
     * Bit k set means readToken returns a token of kind k at once; kind k lives in word k>>6 at
     * bit k&63.
     */
    public  static final long[] firstSetMasks={0x3fffffffffff9L,};
    /**
     * Bit k set means a token of kind k, here kinds 1 and 2, is not returned but kept and linked
     * ahead of the next returned token.
     */
    public  static final long[] followSetMasks={0x6L,};

    /**
     * Builds a token for lastToken, with its line and column.
     */
    public final Token makeToken() {
        Token t;
        t=Token.create(lastToken);
        t.kind=lastToken;
        String name=tokenNames[lastToken];
        // Kinds with a fixed name reuse it; the others take the matched text from
        // source.getTokenImage().
        t.image=(name==null ? source.getTokenImage():name);
        t.line=source.getTokenLine();
        t.column=source.getTokenColumn();
        return t;
    }
    
      /**
       * Shared by every scan method: readToken marks each token start on it, and surplus
       * characters are backed up into it.
       */
      public SourceBuffer source;
        
   
    /**
     * Scans until it finds a kind in firstSetMasks and returns that token. Kind 1 and 2 tokens met
     * before it form a chain, newest first: the returned token's next points at the latest one,
     * and each older one's parent points at the one read after it.
     */
    public final Token readToken(){
        Token tree=null;
        int startPosition;
        for(;;){
            // readCharAndMark starts a new token image; end of input here yields a kind 0 token
            // that still carries any pending special tokens.
            try{currentChar=source.readCharAndMark();}
            catch(IOException eof){
                lastToken=0;
                Token t=makeToken();
                t.next=tree;
                return t;
            }
            // Reset to the sentinel so that a scan that matches nothing can be recognised;
            // scanToken returns the count of characters it read.
            lastToken=0x7fffffff;lastMatch=0;
            startPosition=scanToken();
            // When nothing matched, the first character alone becomes a kind 49 token, whose text
            // comes from the source.
            if(lastMatch==0&&lastToken>49)lastToken=49;
            if(lastToken==0x7fffffff) break;
            // lastMatch is the zero-based index of the last character of the best match and
            // startPosition the count read, so the rest is pushed back: for "int " lastMatch is 2
            // and four characters were read, so one is backed up.
            if(lastMatch+1<startPosition) source.backup(startPosition-lastMatch-1);
            if((firstSetMasks[lastToken>>6]&(1L<<(lastToken&0x3f)))!=0L){
                Token t=makeToken();
                t.next=tree;
                return t;
            }
            if((followSetMasks[lastToken>>6]&(1L<<(lastToken&0x3f)))!=0L){
                Token t=makeToken();
                // The first special token starts the chain; each later one goes in front of it.
                if(tree==null){
                    tree=t;continue;
                }
                t.next=tree;
                tree.parent=t;
                tree=t;
            }
        }
        // Position for the SyntaxError: if no further character can be read, the column moves one
        // on, or to column 0 of the next line when the last character was a line break; lex is
        // empty when at most one character was read.
        int eofLine=source.getCurrentLine(),eofCol=source.getCurrentColumn();
        String lex=null;
        boolean atEnd=false;
        try{
            source.readChar();
            source.backup(1);
        }catch(IOException e){
            atEnd=true;
            lex=(startPosition<=1?"":source.getTokenImage());
            if(currentChar=='\n'||currentChar=='\r'){
                eofLine++;
                eofCol=0;
            }
            else eofCol++;
        }
        if(!atEnd){
            source.backup(1);
            lex=(startPosition<=1?"":source.getTokenImage());
        }
        throw new SyntaxError(atEnd,offset,eofLine,eofCol,lex,currentChar,0);  
    }

    /*Lexer proper*/ 
   
    private final int[] stateMarks=new int[10];
    /**
     * Two halves of ten entries used in turn by nextToken: the states for the current character
     * are read from one half while the states for the next character are pushed into the other.
     */
    private final int[] stateStack=new int[20];
    /**
     * stackTop is the next free slot in the half being filled; generation numbers each nextToken
     * step so that pushState can skip a state already pushed in that step.
     */
    public int  stackTop,generation;
    public int lastToken,lastMatch;//last match info
    public char currentChar;//last read character 
    public int offset=0;//lexer state reported in errors
       
    /**
     * Adds a state for the next character at most once per step by stamping stateMarks with the
     * current generation; only states 0 to 9 fit stateMarks.
     */
    private final void pushState(int st){
        if(stateMarks[st]!=generation){
            stateStack[stackTop++]=st;
            stateMarks[st]=generation;
        }
    }
   
    public SymbolLexer(SourceBuffer s) {
        this.source=s;
    }
    /**
     * Pushes tokenKinds[r] through tokenKinds[l] without the duplicate check of pushState, as the
     * comment-body branches of nextToken do.
     */
    private final void pushRange(final int r,final int l){
        int i=r;
        do stateStack[stackTop++]=tokenKinds[i]; while(i++!=l);
    }
   
    /**
     * Same range as pushRange, but through pushState, so states already pushed in this step are
     * skipped.
     */
    private final void markRange(final int fst,final int lst){
        int st=fst;
        do pushState(tokenKinds[st]); while(st++!=lst);
    }

    /**
     * Settles a partial keyword once its letters stop matching: a is the index of the last
     * character read and match holds the keyword kinds still possible. Kinds in a case's first
     * mask make the text read so far a kind 47 token ending at a; kinds in the other mask are
     * keywords already accepted at this length, so lastToken is left as is. The result is
     * identifier state 8, state 1 after a '/' in case 0, or -1 when no state follows.
     */
    private final int transition(int a,long match){
        switch(a){
            case 0:
                if((match&0x3ffff8L)!=0L){
                    lastToken=47;
                    return 8;
                }
                if((match&0x200000000L)!=0L)
                    return 1;
                return -1;
            case 1:
                if((match&0x3ffff8L)!=0L){
                    lastToken=47;
                    lastMatch=1;
                    return 8;
                }
                return -1;
            case 2:
                if((match&0x3fff78L)!=0L){
                    lastToken=47;
                    lastMatch=2;
                    return 8;
                }
                if((match&0x80L)!=0L)
                    return 8;
                return -1;
            case 3:
                if((match&0x1dee70L)!=0L){
                    lastToken=47;
                    lastMatch=3;
                    return 8;
                }
                if((match&0x221108L)!=0L)
                    return 8;
                return -1;
            case 4:
                if((match&0x16620L)!=0L)
                    return 8;
                if((match&0x1c8850L)!=0L){
                    lastToken=47;
                    lastMatch=4;
                    return 8;
                }
                return -1;
            case 5:
                if((match&0x1c8800L)!=0L)
                    return 8;
                if((match&0x50L)!=0L){
                    lastToken=47;
                    lastMatch=5;
                    return 8;
                }
                return -1;
            case 6:
                if((match&0x10L)!=0L)
                    return 8;
                if((match&0x40L)!=0L){
                    lastToken=47;
                    lastMatch=6;
                    return 8;
                }
                return -1;
            default: return -1;
        }
    }

    /**
     * Hands the scan to nextToken from the state that transition picks, with state+1 characters
     * already read; a result of -1 makes nextToken return state+2 at once.
     */
    private final int advance(int state,long match){
        return nextToken(transition(state,match),state+1 );
    }

    /**
     * Records a token ending at index match without reading further and reports match+1 characters
     * read.
     */
    private final int acceptToken(int match,int token){
        lastToken=token;
        lastMatch=match;
        return match+1;
    }

    /**
     * Records the token, then reads one more character and lets nextToken, from state, look for a
     * longer match, such as an identifier that begins with a keyword; at end of input only match+1
     * characters were read.
     */
    private final int acceptAfterRead(int match,int token,int state){
        lastToken=token;
        lastMatch=match;
        
        try{
            currentChar=source.readChar();
        }catch(IOException e){
            return match+1;
        }
        return nextToken(state,match+1);
    } 

    /**
     * Dispatches on the first character, already in currentChar. Single-character operators are
     * accepted at once. A character that may begin a two-character operator sets its own kind and
     * passes the longer kind to scanOperator. A keyword's first letter passes the set of keyword
     * kinds, bit k for kind k, so 'c' passes 0x8700, bits 8, 9, 10 and 15 for "chan", "clock",
     * "const" and "commit". Anything else starts the state machine at state 6.
     */
    private final int scanToken(){
        switch(currentChar){
        case '!':
                lastToken=28;
                return scanOperator(0x80000000000L);
            case '(':
                return acceptToken(0,25); 
            case ')':
                return acceptToken(0,26);
            case '*':
                return acceptToken(0,39);
            case '+':
                return acceptToken(0,38);
            case ',':
                return acceptToken(0,29);
            case '-':
                lastToken=40;
                return scanOperator(0x20000000000L);
            case '.':
                return acceptToken(0,34); 
            case '/':
                // '/' alone is kind 33; state 1 then looks for a second '/' that turns it into a
                // kind 2 token.
                return acceptAfterRead(0,33,1);
            case ':':
                lastToken=42;
                return scanOperator(0x400000L);
            case ';':
                return acceptToken(0,30); 
            case '<':
                lastToken=23;
                return scanOperator(0x1000000L);
            case '=':
                lastToken=35;
                return scanOperator(0x100000000000L);
            case '>':
                lastToken=46;
                return scanOperator(0x200000000000L);
            case '?':
                return acceptToken(0,27); 
            case '[':
                return acceptToken(0,36); 
            case ']':
                return acceptToken(0,37); 
            case 'a':
                return scanOperator(0x40000L);
            case 'b':
                return scanOperator(0x8L);
            case 'c':
                return scanOperator(0x8700L);
            case 'e':
                return scanOperator(0x40L);
            case 'f':
                return scanOperator(0x200000L);
            case 'g':
                return scanOperator(0x10000L);
            case 'i':
                return scanOperator(0x101080L);
            case 'l':
                return scanOperator(0x20L);
            case 'p':
                return scanOperator(0x10L);
            case 's':
                return scanOperator(0xa2000L);
            case 't':
                return scanOperator(0x4000L);
            case 'u':
                return scanOperator(0x800L);
            case '{':
                return acceptToken(0,31); 
            case '}':
                return acceptToken(0,32); 
            default:
                return nextToken(6,0);
        }
    }
 
    /**
     * Reads the second character and routes it: '=' or '>' completes a two-character operator when
     * match holds that kind, a letter continues the keywords in match through matchPrefix1, and
     * anything else falls to advance(0, match). For "<=" scanToken set kind 23, match holds bit
     * 24, and acceptToken(1, 24) reports two characters.
     */
    private final int scanOperator(long match) {
        try{
            currentChar=source.readChar();
        }catch(IOException e){
            // At end of input only the first character counts: a keyword prefix becomes kind 47,
            // and an operator keeps the kind that scanToken set.
            transition(0,match);
            return 1;
        }
        switch(currentChar){
            case '=':
                if((match&0x400000L)!=0L)
                    return acceptToken(1,22);
                if((match&0x1000000L)!=0L)
                    return acceptToken(1,24);
                if((match&0x80000000000L)!=0L)
                    return acceptToken(1,43);
                if((match&0x100000000000L)!=0L)
                    return acceptToken(1,44);
                if((match&0x200000000000L)!=0L)
                    return acceptToken(1,45);
                break;
            case '>':
                if((match&0x20000000000L)!=0L)
                    return acceptToken(1,41);
                break;
            case 'h':
                return matchPrefix1(match,0x100L);
            case 'l':
                return matchPrefix1(match,0x200L);
            case 'm':
                return matchPrefix1(match,0x100000L);
            case 'n':
                return matchPrefix1(match,0x1080L);
            case 'o':
                return matchPrefix1(match,0x8428L);
            case 'r':
                return matchPrefix1(match,0x204810L);
            case 's':
                return matchPrefix1(match,0x40000L);
            case 't':
                return matchPrefix1(match,0x2000L);
            case 'u':
                return matchPrefix1(match,0x10000L);
            case 'x':
                return matchPrefix1(match,0x40L);
            case 'y':
                return matchPrefix1(match,0xa0000L);
            default: break;
        }
        // For "<a", transition(0) finds no keyword bit and gives -1, nextToken returns 2, and
        // readToken backs up the 'a', leaving kind 23.
        return advance(0,match);
    }

    /**
     * Continues a keyword match with its third character.
     *
     * @param match the token match conditions
     * @param prefix the tokens that continue with the last character read
     */
    
    private final int matchPrefix1(long match,long prefix){
        long matched;
        // matched keeps only the keywords whose second letter was just read; if none is left,
        // advance works from the first letter alone.
        if((matched=(prefix&match))==0L)return advance(0,match);
        
        try{
            currentChar=source.readChar();
        }catch(IOException e){
            // At end of input two characters were read, and transition(1) turns them into kind 47
            // when they began a keyword.
            transition(1,matched);
            return 2;
        }
        switch(currentChar){
            case 'a':
                return matchPrefix2(matched,0x16100L);
            case 'c':
                return matchPrefix2(matched,0x20L);
            case 'd':
                return matchPrefix2(matched,0x8L);
            case 'g':
                return matchPrefix2(matched,0x800L);
            case 'i':
                return matchPrefix2(matched,0x1000L);
            case 'm':
                return matchPrefix2(matched,0x8000L);
            case 'n':
                return matchPrefix2(matched,0x20400L);
            case 'o':
                return matchPrefix2(matched,0x200210L);
            case 'p':
                return matchPrefix2(matched,0x100000L);
            case 's':
                return matchPrefix2(matched,0xc0000L);
            case 't':
                // For "int", 'i' passes 0x101080 (int, init, import), 'n' keeps 0x1080, and 't'
                // with bit 7 set accepts kind 7 at index 2; acceptAfterRead still reads on, so a
                // longer identifier wins.
                if((matched&0x80L)!=0L)return acceptAfterRead(2,7,8);
                return matchPrefix2(matched,0x40L);
            default:
                return advance(1,matched);
        }
    }

    /**
     * Continues a keyword match with its fourth character.
     *
     * @param match the token match conditions
     * @param pf the tokens that continue with the last character read
     */
    
    private final int matchPrefix2(long match,long pf){
        long matched;
        // If the third letter continues no keyword, advance(1) falls back to the two letters
        // before it.
        if((matched=(pf&match))==0L)return advance(1,match);

        try{
            currentChar=source.readChar();
        }catch(IOException e){
            transition(2,matched);
            return 3;
        }
        switch(currentChar){
            case 'a':
                return matchPrefix3(matched,0x20L);
            case 'c':
                // "sync" is complete at index 3; other open kinds whose fourth letter is 'c',
                // "process" and "clock" (bits 4 and 9), continue in matchPrefix3.
                if((matched&0x20000L)!=0L)
                    return acceptAfterRead(3,17,8);
                return matchPrefix3(matched,0x210L);
            case 'e':
                return matchPrefix3(matched,0x840L);
            case 'i':
                return matchPrefix3(matched,0x40000L);
            case 'm':
                if((matched&0x200000L)!=0L)
                    return acceptAfterRead(3,21,8);
                return matchPrefix3(matched,0x8000L);
            case 'n':
                if((matched&0x100L)!=0L)
                    return acceptAfterRead(3,8,8);
                return matchPrefix3(matched,0x4000L);
            case 'o':
                return matchPrefix3(matched,0x100000L);
            case 'r':
                return matchPrefix3(matched,0x10000L);
            case 's':
                return matchPrefix3(matched,0x400L);
            case 't':
                if((matched&0x1000L)!=0L)
                    return acceptAfterRead(3,12,8);
                return matchPrefix3(matched,0x82000L);
            case 'y':
                if((matched&0x8L)!=0L)
                    return acceptAfterRead(3,3,8);
                break;
            default: break;
        }
        return advance(2,matched);
    }      
   
    /**
     * Fifth character: accepts the five-letter keywords "guard", "state", "local", "clock",
     * "trans" and "const" at index 4, and passes longer ones to matchPrefix4.
     */
    private final int matchPrefix3(long match,long pf){
        long matched;
        if((matched=(pf&match))==0L)return advance(2,match);
        
        try{
            currentChar=source.readChar();
        }catch(IOException e){
            transition(3,matched);
            return 4;
        }
        switch(currentChar){
            case 'd':
                if((matched&0x10000L)!=0L)
                    return acceptAfterRead(4,16,8);
                break;
            case 'e':
                if((matched&0x2000L)!=0L)
                    return acceptAfterRead(4,13,8);
                return matchPrefix4(matched,0x80010L);
            case 'g':
                return matchPrefix4(matched,0x40000L);
            case 'i':
                return matchPrefix4(matched,0x8000L);
            case 'k':
                if((matched&0x200L)!=0L)
                    return acceptAfterRead(4,9,8);
                break;
            case 'l':
                if((matched&0x20L)!=0L)
                    return acceptAfterRead(4,5,8);
                break;
            case 'n':
                return matchPrefix4(matched,0x800L);
            case 'r':
                return matchPrefix4(matched,0x100040L);
            case 's':
                if((matched&0x4000L)!=0L)
                    return acceptAfterRead(4,14,8);
                break;
            case 't':
                if((matched&0x400L)!=0L)
                    return acceptAfterRead(4,10,8);
                break;
            default: break;
        }
        return advance(3,matched);
    }      
  
    /**
     * Sixth character: accepts "system", "assign", "urgent", "commit" and "import" at index 5,
     * while "external" and "process" continue.
     */
    private final int matchPrefix4(long match,long pf){
        long matched;
        if((matched=(pf&match))==0L)return advance(3,match);
        
        try{
            currentChar=source.readChar();
        }catch(IOException e){
            transition(4,matched);
            return 5;
        }
        switch(currentChar){
            case 'm':
                if((matched&0x80000L)!=0L)
                    return acceptAfterRead(5,19,8);
                break;
            case 'n':
                if((matched&0x40000L)!=0L)
                    return acceptAfterRead(5,18,8);
                return matchPrefix5(matched,0x40L);
            case 's':
                return matchPrefix5(matched,0x10L);
            case 't':
                // At most one of the three kinds tested here can still be in matched, since their
                // first five letters differ.
                if((matched&0x800L)!=0L)
                    return acceptAfterRead(5,11,8);
                if((matched&0x8000L)!=0L)
                    return acceptAfterRead(5,15,8);
                if((matched&0x100000L)!=0L)
                    return acceptAfterRead(5,20,8);
                break;
            default: break;
        }
        return advance(4,matched);
    }      

    /**
     * Seventh character: 's' completes "process" at index 6, and 'a' keeps "external" going.
     */
    private final int matchPrefix5(long match,long pf){
        long matched;
        if((matched=(pf&match))==0L)return advance(4,match);
        
        try{
            currentChar=source.readChar();
        }catch(IOException e){
            transition(5,matched);
            return 6;
        }
        switch(currentChar){
            case 'a':
                return matchPrefix6(matched,0x40L);
            case 's':
                if((matched&0x10L)!=0L)
                    return acceptAfterRead(6,4,8);
                break;
            default: break;
        }
        return advance(5,matched);
    }      

    /**
     * Eighth character: 'l' completes "external", the longest keyword, at index 7.
     */
    private final int matchPrefix6(long match,long pf){
        long matched;
        if((matched=(pf&match))==0L)return advance(5,match);

        try{
            currentChar=source.readChar();
        }catch(IOException e){
            transition(6,matched);
            return 7;
        }
        switch(currentChar){
            case 'l':
                if((matched&0x40L)!=0L)
                    return acceptAfterRead(7,6,8);
                break;
            default: break;
        }
        return advance(6,matched);
    }      
     
    /**
     * Restarts the generation count before it overflows; marks are set below the new generation so
     * that no stale mark equals a live generation.
     */
    private final void resetMarks() {
        generation=0x80000001;
        for(int i=10;i-->0;) stateMarks[i]=0x80000000;
    }
    
    // Runs the state machine from the given state; returns the position after the last character read.
    private final int nextToken(int state,int pos){
        // Runs every active state on each character together, starting from state alone at
        // position pos. Each state pushes the states it reaches into the other half of stateStack,
        // and min collects the lowest kind accepted at that character. Any acceptance overwrites
        // lastToken and lastMatch, so the longest match wins and, for equal length, the lowest
        // kind. Returns the count of characters read once no state remains or the input ends.
        int limit=0;
        // The read half runs from limit up to index, here 0 to 1; stackTop starts filling the
        // other half at 10.
        stackTop=10;
        int index=1;
        stateStack[0]=state;
        int min=0x7fffffff; 
        for(;;){
            // A new generation per character lets pushState admit each state again.
            generation++;
            if(generation==0x7fffffff)resetMarks();
            // Characters below 64 test bit currentChar of a state's mask; 64 to 127 use
            // currentChar&63 with separate masks; above that only the comment-body state 2
            // continues.
            if(currentChar<64){
                long bitMap=1L<<currentChar;
                do{
                    switch(stateStack[--index]){
                        case 8:
                            if((bitMap&0x3ff001800000000L)!=0L){
                                if(min>47)min=47;
                                pushState(8);
                            }
                            break;
                        case 0:
                            if((bitMap&0x100002600L)!=0L){
                                if(min>1)min=1;
                                pushState(0);
                            }
                            break;
                        case 1:
                            if(currentChar=='/'){
                                markRange(0,2);
                            }
                            break;
                        case 2:
                            if((bitMap&~0x2400L)!=0L){
                                markRange(0,2);
                            }
                            break;
                        case 3:
                            if((bitMap&0x2400L)!=0L&&min>2)
                                min=2;
                            break;
                        case 4:
                            if(currentChar=='\n'&&min>2){
                                min=2;
                            }
                            break;
                        case 5:
                            // State 5 hands a '\r' on to state 4, which accepts kind 2 only when a
                            // '\n' follows.
                            if(currentChar=='\r')stateStack[stackTop++]=4;
                            break;
                        case 6:
                            if((bitMap&0x3ff000000000000L)!=0L){
                                if(min>48)
                                    min=48;
                                pushState(9);
                            }
                            if((bitMap&0x100002600L)!=0L){
                                if(min>1)min=1;
                                pushState(0);
                            }
                            if((bitMap&0x1800000000L)!=0L){
                                if(min>47)min=47;
                                pushState(8);
                            }
                            if(currentChar=='/'){
                                stateStack[stackTop++]=1;
                            }
                            break;
                        case 9:
                            if((bitMap&0x3ff000000000000L)!=0L){
                                if(min>48)min=48;
                                pushState(9);
                            }
                            break;
                        case 7:
                            if((bitMap&0x1800000000L)!=0L){
                                if(min>47)min=47;
                                pushState(8);
                            }
                            break;
                        default:break;
                    }
                }while(index!=limit);
            }else if(currentChar<128){
                long bitMap=1L<<(currentChar&63);
                do{
                    switch(stateStack[--index]){
                        case 8:
                            if((bitMap&0x7fffffe87fffffeL)!=0L){
                                if(min>47)min=47;
                                pushState(8);
                            }
                            break;
                        case 6:
                            if((bitMap&0x7fffffe87fffffeL)!=0L){
                                if(min>47)min=47;
                                pushState(8);
                            }
                            break;
                        case 2:
                            pushRange(0,2);
                            break;
                        default:break;
                    }
                }while(index!=limit);
            }else{
                long bitMap=1L<<(currentChar&63);
                int hiByte=(currentChar&0xff)>>6;
                do{
                    switch(stateStack[--index]){
                        case 2:
                            if((tokenMask[hiByte]&bitMap)!=0L)
                                pushRange(0,2);
                            break;
                        default:break;
                    } 
                }while(index!=limit);
            }
            // Records the best kind at this position and clears min for the next character.
            if(min!=0x7fffffff){
                lastToken=min;
                lastMatch=pos;
                min=0x7fffffff;
            }
            // pos now counts the characters read. The half just filled becomes the one to read,
            // the other half takes the next states, and limit flips between 0 and 10; if nothing
            // was pushed, index equals the new limit and the scan stops.
            pos++;
            index=stackTop;stackTop=limit;
            limit=10-limit;
            if(index==limit) return pos;
            try{
                currentChar=source.readChar();
            }catch(IOException e){
                // End of input stops the scan after the last character read.
                return pos;
            }
        }
    }   
}
